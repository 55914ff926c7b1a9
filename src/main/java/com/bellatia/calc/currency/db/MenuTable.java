package com.bellatia.calc.currency.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Caches the Menu table: one row per calculator screen, in the order the menu lists them. The
 * database seeds it with the 18 screens when it is created.
 */
public class MenuTable {

    private static MenuTable instance = null;

    private ArrayList<MenuRow> rows = new ArrayList<MenuRow>();

    public static class MenuRow {
        public int id = -1;
        /** The screen: the CalcMenu enum's ordinal + 1. */
        public int menuId;
    }

    /**
     * One shared instance per process, loaded on the first call with that caller's context.
     */
    public static MenuTable getInstance(Context context) {
        if (instance == null) {
            instance = new MenuTable(context);
        }
        return instance;
    }

    public MenuTable(Context context) {
        load(context);
    }

    /**
     * Clears and refills the same list object, in menu order (id ascending), so lists handed out
     * earlier by the table see the new rows.
     */
    public void load(Context context) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db != null) {
                rows.clear();
                Cursor cursor = db.query("Menu", new String[]{"id", "menu_id"}, null, null, null, null, "id ASC");
                while (cursor.moveToNext()) {
                    MenuRow row = new MenuRow();
                    row.id = cursor.getInt(0);
                    row.menuId = cursor.getInt(1);
                    rows.add(row);
                }
                cursor.close();
            }
        }
    }

    /**
     * The live cached list, in menu order.
     */
    public ArrayList<MenuRow> getMenus() {
        return rows;
    }
}
