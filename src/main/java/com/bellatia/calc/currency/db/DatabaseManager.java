/*
 * Builds the process-wide SQLiteOpenHelper on the first getManager call, and defines every table
 * the app uses plus the seeded Menu rows for the moment the database file is first created.
 * getDatabase returns null until some caller has gone through getManager, so the table classes
 * call getManager first and then synchronize on the manager it returns around each query or write.
 * getInstance and getAppDatabase lead to that same instance.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's one SQLite database. The table classes lock on the shared instance and read the
 * database through the static getters; it stays open for the life of the process, so the close
 * calls leave it open.
 */
public class DatabaseManager {

    private static final String NAME = "calc.db";
    /**
     * Schema version handed to the helper, which compares it with the version stored in the file
     * to choose between onCreate and onUpgrade.
     */
    private static final int VERSION = 1;

    /**
     * Set once, under the class lock in getManager; the static getDatabase reads it without taking
     * that lock.
     */
    private static DatabaseManager instance;

    /**
     * Opens lazily: the file is opened, and onCreate runs if it is new, only on the first
     * getWritableDatabase call.
     */
    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        // The application context is used because the static instance keeps the helper for the
        // whole process, so it must not hold on to an activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // These statements run only when the database file is first created, so each
                // column list must match the names the table classes read and write.
                db.execSQL("CREATE TABLE CalcHistory (id INTEGER PRIMARY KEY, formula TEXT, result TEXT, info TEXT)");
                // The default 'RIGHT_BOTTOM' fills text_align for any insert that leaves that
                // column out.
                db.execSQL("CREATE TABLE Dday (id INTEGER PRIMARY KEY, image TEXT, memo TEXT, day_type INTEGER, date INTEGER,"
                        + " target_date INTEGER, plus_day INTEGER, minus_day INTEGER, widget_color INTEGER,"
                        + " text_align TEXT NOT NULL DEFAULT 'RIGHT_BOTTOM', text_color INTEGER, text_shadow_color INTEGER)");
                db.execSQL("CREATE TABLE DdayWidget (widget_id INTEGER PRIMARY KEY, dday_id INTEGER)");
                // The NOT NULL columns make an insert that lacks calc_type or fuel_unit fail, and
                // insert then returns -1.
                db.execSQL("CREATE TABLE FuelHistory (id INTEGER PRIMARY KEY, calc_type TEXT NOT NULL, fuel_unit TEXT NOT NULL,"
                        + " fuel_amount TEXT, fuel_distance TEXT, fuel_economy TEXT, fuel_price TEXT, memo TEXT, date TEXT)");
                db.execSQL("CREATE TABLE VatHistory (id INTEGER PRIMARY KEY, vat_rate TEXT, gross_amount TEXT, net_amount TEXT,"
                        + " vat_amount TEXT, vat_unit_type TEXT NOT NULL, vat_round_type TEXT NOT NULL, memo TEXT, date TEXT)");
                db.execSQL("CREATE TABLE HealthHistory (id INTEGER PRIMARY KEY, age TEXT, gender TEXT, height TEXT, height_unit TEXT,"
                        + " weight TEXT, weight_unit TEXT, waist TEXT, waist_unit TEXT, neck TEXT, neck_unit TEXT, hip TEXT,"
                        + " hip_unit TEXT, memo TEXT, date TEXT)");
                db.execSQL("CREATE TABLE DiscountHistory (id INTEGER PRIMARY KEY, calc_type TEXT NOT NULL, principal TEXT,"
                        + " tax_rate TEXT, rate TEXT, discount_unit TEXT, extra_rate TEXT, extra_discount_unit TEXT,"
                        + " minus_amount TEXT, extra_minus_amount TEXT, final_amount TEXT, memo TEXT, date TEXT,"
                        + " extra2_rate TEXT, extra2_discount_unit TEXT, extra3_rate TEXT, extra3_discount_unit TEXT,"
                        + " extra2_minus_amount TEXT, extra3_minus_amount TEXT)");
                db.execSQL("CREATE TABLE InterestHistory (id INTEGER PRIMARY KEY, savings_type TEXT NOT NULL,"
                        + " interest_type TEXT NOT NULL, calc_type TEXT NOT NULL, amount TEXT, period TEXT, int_rate TEXT,"
                        + " tax_rate TEXT, ignore_first_month INTEGER, amount2 TEXT, expected_deposit TEXT, total_principal TEXT,"
                        + " pretax_interest TEXT, taxes TEXT, aftertax_interest TEXT, total_savings TEXT, apr TEXT, memo TEXT,"
                        + " date TEXT, monthly_deposit TEXT, period_unit TEXT)");
                db.execSQL("CREATE TABLE LoanHistory (id INTEGER PRIMARY KEY, savings_type TEXT NOT NULL, grace_period TEXT,"
                        + " principal TEXT, period TEXT, int_rate TEXT, monthly_payment TEXT, total_payment TEXT,"
                        + " monthly_interest TEXT, total_interest TEXT, memo TEXT, date TEXT, period_unit TEXT,"
                        + " grace_period_unit TEXT)");
                db.execSQL("CREATE TABLE ShoppingHistory (id INTEGER PRIMARY KEY, memo TEXT, date TEXT)");
                db.execSQL("CREATE TABLE ShoppingDetail (id INTEGER PRIMARY KEY, sel INTEGER, name TEXT, cost TEXT, pid INTEGER,"
                        + " count TEXT, unit TEXT, discount_rate TEXT, tax_rate TEXT, ord INTEGER)");
                db.execSQL("CREATE TABLE TipHistory (id INTEGER PRIMARY KEY, bill_amount TEXT, tip_percent TEXT, sales_tax TEXT,"
                        + " num_people TEXT, memo TEXT, date TEXT)");
                db.execSQL("CREATE TABLE TimeHistory (id INTEGER PRIMARY KEY, formula TEXT, result TEXT, date TEXT)");
                db.execSQL("CREATE TABLE SalaryHistory (id INTEGER PRIMARY KEY, type INTEGER, salary_amount TEXT,"
                        + " dependent_family_no TEXT, under_20_children_no TEXT, non_taxable_amount TEXT, memo TEXT, date TEXT)");
                // unit_price is the one REAL column, read back with getDouble, while the other
                // amounts are stored as text.
                db.execSQL("CREATE TABLE UnitPriceDetail (id INTEGER PRIMARY KEY, name TEXT, price TEXT, quantity TEXT,"
                        + " unit_price REAL)");
                db.execSQL("CREATE TABLE UnitHistory (id INTEGER PRIMARY KEY, category INTEGER, value TEXT, unit INTEGER)");
                // widget_id is the primary key, so a second insert for the same widget fails.
                db.execSQL("CREATE TABLE ShortcutWidget (widget_id INTEGER PRIMARY KEY, menu_row_id INTEGER, menu_id INTEGER)");
                db.execSQL("CREATE TABLE Menu (id INTEGER PRIMARY KEY, menu_id INTEGER)");
                // One Menu row per screen in menu order, CALCULATOR (1) to HEX (18): menu_id is the
                // CalcMenu enum's ordinal + 1.
                for (int menuId = 1; menuId <= 18; menuId++) {
                    // The id is set explicitly to fix the menu order, since MenuTable reads rows
                    // by id ascending; for example, row 1 holds screen 1 until a row is rewritten.
                    ContentValues values = new ContentValues();
                    values.put("id", menuId);
                    values.put("menu_id", menuId);
                    db.insert("Menu", null, values);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The method is synchronized so that two first calls cannot build two helpers; only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static synchronized DatabaseManager getManager(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Returns the same shared instance as getManager.
     */
    public static DatabaseManager getInstance(Context context) {
        return getManager(context);
    }

    /**
     * Returns the same shared instance as getManager.
     */
    public static DatabaseManager getAppDatabase(Context context) {
        return getManager(context);
    }

    /** The open database, or null before any table has asked for the manager. */
    public static SQLiteDatabase getDatabase() {
        // The first call opens the file, creating the tables if it is new; the helper hands back
        // that same open connection on later calls.
        return instance == null ? null : instance.helper.getWritableDatabase();
    }

    public static void closeDatabase() {
    }

    public static void releaseDatabase() {
    }

    public static void close() {
    }
}
