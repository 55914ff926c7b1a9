/*
 * Keeps an in-memory list of the ShoppingHistory table, newest id first, and changes the table and
 * the list together. The constructor reads the table once sorted by id descending, and getInstance
 * shares one instance built on first use. addRow, updateRow and the delete methods write the table
 * under a lock on the DatabaseManager object and touch the list only after the write succeeds.
 * getRows returns the live list, while getCount and getLastId query the table directly when they
 * need a value the list may not hold. ShoppingHistoryRow is the record held in the list and passed
 * through Parcels.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 쇼핑 목록 디비 테이블.
 */
public class ShoppingHistoryTable {

    /**
     * Ordered by id descending: the constructor reads it that way and addRow puts new rows at
     * index 0, so index 0 is the newest row.
     */
    private ArrayList rows = new ArrayList();

    private static ShoppingHistoryTable instance;

    /**
     * With no database available the constructor returns early and leaves the list empty.
     */
    public ShoppingHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            if (rows == null) {
                rows = new ArrayList();
            } else {
                rows.clear();
            }

            ShoppingHistoryRow row = null;
            Cursor c = db.query("ShoppingHistory", new String[] { "id", "memo", "date" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                row = new ShoppingHistoryRow();
                row.id = c.getInt(0);
                row.memo = c.getString(1);
                row.date = c.getString(2);
                rows.add(row);
            }
            DatabaseManager.releaseDatabase();
            c.close();
        }
    }

    public static ShoppingHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingHistoryTable(context);
        }
        return instance;
    }

    /**
     * Returns true only when the table row was deleted and the list also held a row with that id.
     */
    public boolean deleteById(Context context, int id) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("ShoppingHistory", "id=" + id, null);
            if (count > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    ShoppingHistoryRow row = (ShoppingHistoryRow) iterator.next();
                    if (row.id == id) {
                        rows.remove(row);
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Leaves only the row with the given id in both table and list; returns false when nothing was
     * deleted, and the list is then not walked.
     */
    public boolean deleteRowsExceptId(Context context, int id) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("ShoppingHistory", "id!=" + id, null);
            if (count > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    ShoppingHistoryRow row = (ShoppingHistoryRow) iterator.next();
                    if (row.id != id) {
                        // iterator.remove is needed here because the loop keeps going after a
                        // removal.
                        iterator.remove();
                    }
                }
                result = true;
            }
            DatabaseManager.releaseDatabase();
        }

        return result;
    }

    public ArrayList getRows() {
        return rows;
    }

    /**
     * Uses the list size and only when it is 0 asks the table with COUNT(id), so an empty cache
     * still reports rows stored in the table.
     */
    public int getCount(Context context) {
        int count = rows.size();
        if (count == 0) {
            DatabaseManager manager = DatabaseManager.getManager(context);
            synchronized (manager) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor c = db.query("ShoppingHistory", new String[] { "COUNT(id)" }, null, null, null, null, null, null);
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
                DatabaseManager.releaseDatabase();
                c.close();
            }
        }
        return count;
    }

    /**
     * Reads the largest id straight from the table, sorted descending and limited to one row; 0
     * when the table is empty.
     */
    public int getLastId(Context context) {
        int lastId = 0;
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            Cursor c = db.query("ShoppingHistory", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
            if (c.moveToFirst()) {
                lastId = c.getInt(0);
            }
            DatabaseManager.releaseDatabase();
            c.close();
        }

        return lastId;
    }

    /**
     * Returns null when getCount reports 0; otherwise the list's first, newest row.
     */
    public ShoppingHistoryRow getFirstRow(Context context) {
        int count = getCount(context);
        if (count == 0) {
            return null;
        }

        return (ShoppingHistoryRow) rows.get(0);
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public ShoppingHistoryRow getRowAt(int pos) {
        return (ShoppingHistoryRow) rows.get(pos);
    }

    /**
     * Linear scan of the cached list; null when no row has that id.
     */
    public ShoppingHistoryRow findRowById(int id) {
        for (ShoppingHistoryRow row : (ArrayList<ShoppingHistoryRow>) rows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the new row's index in the list, or -1 when the insert fails.
     */
    public int addRow(Context context, ShoppingHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        long insertedRowId;

        // A row with id -1 is new: it takes the table's highest id plus 1 (e.g. 12 gives 13, an
        // empty table gives 1) and the current time as text from DateTime; a row with an id
        // already set keeps its own date.
        if (row.id == -1) {
            int lastId = getLastId(context) + 1;
            row.id = lastId;
            row.date = new DateTime().toString();
        }

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            insertedRowId = db.insert("ShoppingHistory", null, toContentValues(row));
            DatabaseManager.releaseDatabase();
        }

        if (insertedRowId == -1) {
            return -1;
        }

        // Inserting at the front keeps the newest-first order, so the returned index is 0 in the
        // usual case.
        rows.add(0, row);

        return rows.indexOf(row);
    }

    public ContentValues toContentValues(ShoppingHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    /**
     * Replaces the cached row with the same id; returns its index, or -1 when the update touched
     * no table row or no cached row matched.
     */
    public int updateRow(Context context, ShoppingHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.update("ShoppingHistory", toContentValues(row), "id=" + row.id, null);
            result = (count > 0);
            DatabaseManager.releaseDatabase();
        }

        if (!result) {
            return -1;
        }

        for (int i = 0; i < rows.size(); i++) {
            ShoppingHistoryRow oldRow = (ShoppingHistoryRow) rows.get(i);
            if (oldRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }

    // DTO
    public static class ShoppingHistoryRow implements Parcelable {

        /**
         * -1 marks a row not yet stored; addRow assigns the id and date.
         */
        public int id = -1;
        public String memo;
        public String date;

        public ShoppingHistoryRow() {

        }

        /**
         * Field-by-field copy returned as Object, so callers cast the result.
         */
        public Object clone() {
            ShoppingHistoryRow newRow = new ShoppingHistoryRow();
            newRow.id = id;
            newRow.memo = memo;
            newRow.date = date;
            return newRow;
        }

        public String toString() {
            return "[ShoppingHistory] " + id + ", " + memo + ", " + date;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel constructor reads id, memo and date in this same sequence, so the two must
         * change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.memo);
            dest.writeString(this.date);
        }

        public ShoppingHistoryRow(Parcel in) {
            this.id = in.readInt();
            this.memo = in.readString();
            this.date = in.readString();
        }

        public static final Creator CREATOR = new Creator() {
            public ShoppingHistoryRow createFromParcel(Parcel source) {
                return new ShoppingHistoryRow(source);
            }

            public ShoppingHistoryRow[] newArray(int size) {
                return new ShoppingHistoryRow[size];
            }
        };

    } // ShoppingHistoryRow

}
