package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Database table of saved time calculations: the formula as typed and its result in whole seconds.
 */
public class TimeHistoryTable {

    /**
     * Cache of all TimeHistory rows, newest id first. The time screen adds its stored rows at index
     * 0 itself, so the list is public.
     */
    public ArrayList rows = new ArrayList();

    private static TimeHistoryTable instance;

    /**
     * Loads every TimeHistory row into the cache while holding the DatabaseManager lock. If no
     * database is available, the cache stays empty.
     */
    public TimeHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            rows.clear();
            Cursor c = db.query("TimeHistory", new String[] { "id", "formula", "result", "date" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                TimeHistoryRow row = new TimeHistoryRow();
                row.id = c.getInt(0);
                row.formula = c.getString(1);
                row.result = c.getString(2);
                row.date = c.getString(3);
                rows.add(row);
            }
            c.close();
        }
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

    /**
     * The largest stored id, or 0 for an empty table; a new row takes this plus 1.
     */
    public int getLastId(Context context) {
        int lastId = 0;
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // "0, 1" is the LIMIT clause: offset 0, one row, so only the largest id is read.
            Cursor c = db.query("TimeHistory", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
            if (c.moveToFirst()) {
                lastId = c.getInt(0);
            }
            c.close();
        }
        return lastId;
    }

    /**
     * Returns true only when the database delete hit a row and the same id was also found in the
     * cache.
     */
    public boolean deleteById(Context context, int id) {
        boolean result = false;

        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("TimeHistory", "id=?", new String[] { String.valueOf(id) }) > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    if (((TimeHistoryRow) iterator.next()).id == id) {
                        iterator.remove();
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false when the table was already empty.
     */
    public boolean deleteAll(Context context) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("TimeHistory", null, null) > 0) {
                rows.clear();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the live cache list itself, so changes made by callers change the cache too.
     */
    public ArrayList getRows() {
        return rows;
    }

    public int getCount(Context context) {
        return rows.size();
    }

    /**
     * Inserts the row into the table and at the front of the cache. A row with id -1 gets the next
     * id and the current date. Returns 0, or -1 when the insert fails.
     */
    public int addRow(Context context, TimeHistoryRow row) {
        if (row.id == -1) {
            row.id = getLastId(context) + 1;
            row.date = new DateTime().toString();
        }

        long insertedRowId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedRowId = DatabaseManager.getDatabase().insert("TimeHistory", null, toContentValues(row));
        }
        if (insertedRowId == -1) {
            return -1;
        }
        rows.add(0, row);
        return 0;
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
    public static class TimeHistoryRow {

        /**
         * -1 marks a row not yet stored; addRow assigns an id and a date for it.
         */
        public int id = -1;
        public String formula;
        /** Whole seconds, as a string. */
        public String result;
        public String date;
    } // TimeHistoryRow

}
