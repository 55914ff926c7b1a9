package com.bellatia.calc.currency;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each Robolectric test gets a new application and a new data folder, while the app keeps its
 * database and table caches in static fields for the life of the process. Clearing them gives
 * each test the fresh process it stands for.
 */
public final class Statics {

    private Statics() {
    }

    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Clears the database and every table cache. */
    public static void resetDatabase() throws Exception {
        reset(Class.forName("com.bellatia.calc.currency.db.DatabaseManager"));
        for (String t : new String[] { "CalcHistoryTable", "DdayTable", "DdayWidgetTable", "DiscountHistoryTable",
                "FuelHistoryTable", "HealthHistoryTable", "InterestHistoryTable", "LoanHistoryTable",
                "ShoppingDetailTable", "ShoppingHistoryTable", "TipHistoryTable", "VatHistoryTable", "TimeHistoryTable",
                "SalaryHistoryTable", "MenuTable", "ShortcutWidgetTable", "UnitPriceDetailTable", "UnitHistoryTable" }) {
            reset(Class.forName("com.bellatia.calc.currency.db." + t));
        }
    }
}
