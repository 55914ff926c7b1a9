package com.bellatia.calc.currency.ui.main;

/**
 * The 18 calculator screens in the order of MainActivity.fragmentForMenu. Settings and widgets
 * store a screen by name (setting_on_launch, Application.sStartMenuName); the menu table and the
 * last-menu preference store it as ordinal + 1, with 0 for none.
 */
public enum CalcMenu {
    CALCULATOR, BASIC, DISCOUNT, PERCENT, INTEREST, LOAN, TOOL, DDAY, TIME,
    CONVERTER, SALARY, TIP, SHOPPING, LIST, HEALTH, FUEL, UNIT, HEX
}
