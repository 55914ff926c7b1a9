package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellatia.libjee.utils.DateTime;

/**
 * Database table of saved time calculations: the formula as typed and its result in whole seconds.
 */
public class TimeHistoryTable extends IdRowTable<TimeHistoryTable.TimeHistoryRow> {

    private static TimeHistoryTable instance;

    public TimeHistoryTable(Context context) {
        super(context, "TimeHistory", new String[] { "id", "formula", "result", "date" });
    }

    /**
     * Builds the shared instance on the first call. Later calls return that same instance,
     * whatever context they pass.
     */
    public static TimeHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new TimeHistoryTable(context);
        }
        return instance;
    }

    @Override
    protected TimeHistoryRow read(Cursor c) {
        TimeHistoryRow row = new TimeHistoryRow();
        row.id = c.getInt(0);
        row.formula = c.getString(1);
        row.result = c.getString(2);
        row.date = c.getString(3);
        return row;
    }

    @Override
    protected ContentValues values(TimeHistoryRow row) {
        return toContentValues(row);
    }

    /** A new row is dated now. */
    @Override
    protected void stamp(TimeHistoryRow row) {
        row.date = new DateTime().toString();
    }

    /**
     * The keys must match the four TimeHistory column names that the loader reads.
     */
    public static ContentValues toContentValues(TimeHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("formula", row.formula);
        values.put("result", row.result);
        values.put("date", row.date);
        return values;
    }

    // DTO
    public static class TimeHistoryRow extends IdRowTable.Row {

        public String formula;
        /** Whole seconds, as a string. */
        public String result;
        public String date;
    } // TimeHistoryRow

}
