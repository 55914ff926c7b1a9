/*
 * Loads every UnitHistory row, newest first, through IdRowTable, and maps each row to and from the
 * four columns in the order the constructor names them.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Database table of saved unit conversions: the category and the unit (positions in UnitFragment's
 * lists) and the value as typed.
 */
public class UnitHistoryTable extends IdRowTable<UnitHistoryTable.UnitHistoryRow> {

    /**
     * Built on the first getInstance call.
     */
    private static UnitHistoryTable instance;

    public UnitHistoryTable(Context context) {
        super(context, "UnitHistory", new String[] { "id", "category", "value", "unit" });
    }

    /**
     * Later calls return that same instance whatever context they pass, without reloading the
     * rows.
     */
    public static UnitHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new UnitHistoryTable(context);
        }
        return instance;
    }

    @Override
    protected UnitHistoryRow read(Cursor c) {
        UnitHistoryRow row = new UnitHistoryRow();
        // The column indexes follow the array given to super: id, category, value, unit.
        row.id = c.getInt(0);
        row.category = c.getInt(1);
        row.value = c.getString(2);
        row.unit = c.getInt(3);
        return row;
    }

    @Override
    protected ContentValues values(UnitHistoryRow row) {
        // The keys must match the column names; "id" is included so that the id addRow assigned is
        // the one stored.
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("category", row.category);
        values.put("value", row.value);
        values.put("unit", row.unit);
        return values;
    }

    // DTO
    public static class UnitHistoryRow extends IdRowTable.Row {

        public int category;
        public String value;
        public int unit;
    } // UnitHistoryRow

}
