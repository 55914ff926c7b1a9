package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Database table of saved salary calculations: the salary type (1 annual, 2 monthly) and the four
 * inputs as typed; the results are not stored.
 */
public class SalaryHistoryTable {

    /**
     * Cache of all SalaryHistory rows, newest id first. The salary screen adds its stored rows at
     * index 0 itself, so the list is public.
     */
    public ArrayList rows = new ArrayList();

    private static SalaryHistoryTable instance;

    /**
     * Loads every SalaryHistory row into the cache while holding the DatabaseManager lock. If no
     * database is available, the cache stays empty.
     */
    public SalaryHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            rows.clear();
            Cursor c = db.query("SalaryHistory", new String[] { "id", "type", "salary_amount", "dependent_family_no",
                    "under_20_children_no", "non_taxable_amount", "memo", "date" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                SalaryHistoryRow row = new SalaryHistoryRow();
                row.id = c.getInt(0);
                row.type = c.getInt(1);
                row.salaryAmount = c.getString(2);
                row.dependentFamilyNo = c.getString(3);
                row.under20ChildrenNo = c.getString(4);
                row.nonTaxableAmount = c.getString(5);
                row.memo = c.getString(6);
                row.date = c.getString(7);
                rows.add(row);
            }
            c.close();
        }
    }

    /**
     * Builds the shared instance on the first call. Later calls return that same instance,
     * whatever context they pass.
     */
    public static SalaryHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new SalaryHistoryTable(context);
        }
        return instance;
    }

    /**
     * The largest stored id, or 0 for an empty table; a new row takes this plus 1.
     */
    public int getMaxId(Context context) {
        int lastId = 0;
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // "0, 1" is the LIMIT clause: offset 0, one row, so only the largest id is read.
            Cursor c = db.query("SalaryHistory", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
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
            if (db.delete("SalaryHistory", "id=?", new String[] { String.valueOf(id) }) > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    if (((SalaryHistoryRow) iterator.next()).id == id) {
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
            if (db.delete("SalaryHistory", null, null) > 0) {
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
    public int insert(Context context, SalaryHistoryRow row) {
        if (row.id == -1) {
            row.id = getMaxId(context) + 1;
            row.date = new DateTime().toString();
        }

        long insertedRowId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedRowId = DatabaseManager.getDatabase().insert("SalaryHistory", null, toContentValues(row));
        }
        if (insertedRowId == -1) {
            return -1;
        }
        rows.add(0, row);
        return 0;
    }

    /**
     * The keys must match the eight SalaryHistory column names that the loader reads.
     */
    public static ContentValues toContentValues(SalaryHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("type", row.type);
        values.put("salary_amount", row.salaryAmount);
        values.put("dependent_family_no", row.dependentFamilyNo);
        values.put("under_20_children_no", row.under20ChildrenNo);
        values.put("non_taxable_amount", row.nonTaxableAmount);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    // DTO
    public static class SalaryHistoryRow {

        /**
         * -1 marks a row not yet stored; insert assigns an id and a date for it.
         */
        public int id = -1;
        /** 1 annual, 2 monthly: the salary type spinner's position plus 1. */
        public int type;
        public String salaryAmount;
        public String dependentFamilyNo;
        public String under20ChildrenNo;
        public String nonTaxableAmount;
        public String memo;
        public String date;
    } // SalaryHistoryRow

}
