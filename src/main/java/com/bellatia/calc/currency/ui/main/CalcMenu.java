package com.bellatia.calc.currency.ui.main;

/**
 * The 18 calculator screens in the order of MainActivity.fragmentForMenu. Settings and widgets
 * store a screen by name (setting_on_launch, Application.sStartMenuName); the menu table and the
 * last-menu preference store it as ordinal + 1, with 0 for none.
 */
public enum CalcMenu {
    CALCULATOR, BASIC, DISCOUNT, PERCENT, INTEREST, LOAN, TOOL, DDAY, TIME,
    CONVERTER, SALARY, TIP, SHOPPING, LIST, HEALTH, FUEL, UNIT, HEX;

    /** The stored id (ordinal + 1) of the screen named name. */
    public static int idOf(String name) {
        return valueOf(name).ordinal() + 1;
    }

    /** The name of the screen stored as id, or null for 0 (none). */
    public static String nameOf(int id) {
        return id == 0 ? null : values()[id - 1].name();
    }
}
