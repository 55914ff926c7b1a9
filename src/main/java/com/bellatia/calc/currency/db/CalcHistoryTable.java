/*
 * Keeps an in-memory list of calculator history rows (integer id, formula, result and info
 * strings) mirrored from the CalcHistory table. getCalcHistoryTable creates one instance lazily,
 * and its constructor reads all rows newest id first. After that, insert, deleteById and deleteAll
 * write the database first and change the list only when that write succeeds. Each database access
 * synchronizes on the object DatabaseManager.getManager returns and takes its handle from
 * DatabaseManager.getDatabase; rows are Parcelable so they can be handed between components.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class CalcHistoryTable {

    /**
     * Process-wide cache built on the first getCalcHistoryTable call; later calls reuse it
     * whatever Context they pass.
     */
    private static CalcHistoryTable instance = null;

    /**
     * Cached rows, loaded in descending id order; insert adds new rows at index 0, so freshly
     * generated ids stay at the top.
     */
    private ArrayList rows = new ArrayList();

    public static class CalcHistoryRow implements Parcelable {
        /**
         * -1 marks a row not yet stored; insert replaces it with the next free id.
         */
        public int id = -1;
        public String formula;
        public String result;
        public String info;

        public CalcHistoryRow() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[CalcHistory] ").append(id).append(", ").append(formula).append(", ").append(result).append(", ").append(info);
            return sb.toString();
        }

        // parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new CalcHistoryRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new CalcHistoryRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(formula);
            dest.writeString(result);
            dest.writeString(info);
        }

        public CalcHistoryRow(Parcel in) {
            id = in.readInt();
            formula = in.readString();
            result = in.readString();
            info = in.readString();
        }
    }

    /**
     * Lazily builds the single instance; the Context matters only on the first call, when the
     * constructor loads the table.
     */
    public static CalcHistoryTable getCalcHistoryTable(Context context) {
        if (instance == null) {
            instance = new CalcHistoryTable(context);
        }
        return instance;
    }

    /**
     * Loads every CalcHistory row into the cache ordered by id descending; if
     * DatabaseManager.getDatabase returns null, no query runs and the cache stays empty.
     */
    public CalcHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db != null) {
                if (rows == null)
                    rows = new ArrayList();
                else
                    rows.clear();

                // The column order here fixes the cursor indexes 0 to 3 read below.
                Cursor cursor =
                        db.query("CalcHistory", new String[]{"id", "formula", "result", "info"},
                                null, null, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    CalcHistoryRow row = new CalcHistoryRow();
                    row.id = cursor.getInt(0);
                    row.formula = cursor.getString(1);
                    row.result = cursor.getString(2);
                    row.info = cursor.getString(3);
                    rows.add(row);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
    }

    /**
     * Deletes the stored row with this id, then drops the first cached row with the same id.
     * Returns true only when the database delete affected a row and a cached match was found, so a
     * row stored but not cached is deleted yet reports false.
     */
    public boolean deleteById(Context context, int id) {
        boolean isDeleted = false;

        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("CalcHistory", "id=" + id, null) > 0) {

                // Stopping right after rows.remove is required, since the iterator cannot be
                // advanced once the list changed behind it.
                Iterator iter = rows.iterator();
                while (iter.hasNext()) {
                    CalcHistoryRow row = (CalcHistoryRow) iter.next();
                    if (row.id == id) {
                        rows.remove(row);
                        isDeleted = true;
                        break;
                    }
                }
            }
        }

        return isDeleted;
    }

    /**
     * The cache is cleared and true returned only if the database reported at least one deleted
     * row, so an already empty table gives false.
     */
    public boolean deleteAll(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            boolean isDeleted = false;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("CalcHistory", null, null) > 0) {
                rows.clear();
                isDeleted = true;
            }
            DatabaseManager.closeDatabase();
            return isDeleted;
        }
    }

    /**
     * Returns the live cached list, not a copy, so changes made through it never reach the
     * database.
     */
    public ArrayList getRows() {
        return rows;
    }

    /**
     * Uses the cache size when it is non-zero; otherwise asks the database with COUNT(id), so an
     * empty cache over a filled table still reports the stored count.
     */
    public int count(Context context) {
        int cntCalcHistory = rows.size();
        if (cntCalcHistory == 0) {
            DatabaseManager manager = DatabaseManager.getManager(context);
            synchronized (manager) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor cursor
                        = db.query("CalcHistory", new String[]{"COUNT(id)"}, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    cntCalcHistory = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
        return cntCalcHistory;
    }

    /**
     * Returns the cache entry at index 0, the newest by the descending order, or null when count
     * reports zero.
     */
    public CalcHistoryRow getFirst(Context context) {
        int cnt = count(context);
        if (cnt == 0) {
            return null;
        }
        return (CalcHistoryRow) rows.get(0);
    }

    /**
     * A row with id -1 first gets the highest stored id plus one, e.g. stored ids 3 and 7 give 8
     * and an empty table gives 1. Returns -1 if SQLiteDatabase.insert fails; otherwise the row's
     * index after adding it at position 0, which is 0.
     */
    public int insert(Context context, CalcHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        // find max id value
        if (row.id == -1) {
            int maxId = 0;
            synchronized (DatabaseManager.getManager(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Ordering by id descending with limit "0, 1" (offset 0, one row) fetches only the
                // highest id.
                Cursor cursor = db.query("CalcHistory", new String[]{"id"}, null, null, null, null, "id desc", "0, 1");
                if (cursor.moveToFirst()) {
                    maxId = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
            row.id = maxId + 1;
        }

        long id = -1;
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            id = db.insert("CalcHistory", null, toValues(row));
            DatabaseManager.closeDatabase();
        }
        if (id == -1) {
            return -1;
        }

        rows.add(0, row);
        return rows.indexOf(row);
    }

    /**
     * The id is included, so the id chosen by insert is the one stored.
     */
    public ContentValues toValues(CalcHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("formula", row.formula);
        values.put("result", row.result);
        values.put("info", row.info);
        return values;
    }
}
