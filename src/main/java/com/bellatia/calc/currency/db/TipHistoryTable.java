/*
 * Keeps an in-memory list of the TipHistory table, newest id first, where each row holds a bill
 * amount, tip percent, sales tax, number of people, memo and date, all as text. The constructor
 * reads the table once sorted by id descending, and getInstance shares one instance built on first
 * use. addRow, updateRow, deleteById and deleteAll write the table under a lock on the
 * DatabaseManager object and change the list only when the write succeeds. getRows returns the
 * live list itself, and getCount falls back to the table when the list is empty. TipHistoryRow is
 * the record held in the list and passed through Parcels.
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

public class TipHistoryTable {

    /**
     * Ordered by id descending: the constructor reads it that way and addRow puts new rows at
     * index 0.
     */
    private ArrayList rows = new ArrayList();

    private static TipHistoryTable instance;

    /**
     * With no database available the constructor returns early and leaves the list empty.
     */
    public TipHistoryTable(Context context) {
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

            TipHistoryRow row = null;
            Cursor c = db.query("TipHistory", new String[] { "id", "bill_amount", "tip_percent", "sales_tax", "num_people", "memo", "date" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                row = new TipHistoryRow();
                row.id = c.getInt(0);
                row.billAmount = c.getString(1);
                row.tipPercent = c.getString(2);
                row.salesTax = c.getString(3);
                row.numPeople = c.getString(4);
                row.memo = c.getString(5);
                row.date = c.getString(6);
                rows.add(row);
            }
            DatabaseManager.releaseDatabase();
            c.close();
        }
    }

    public static TipHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new TipHistoryTable(context);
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
            int count = db.delete("TipHistory", "id=" + id, null);
            if (count > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    TipHistoryRow row = (TipHistoryRow) iterator.next();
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
     * Clears the list only when at least one table row was deleted; returns false for a table that
     * was already empty.
     */
    public boolean deleteAll(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            boolean result = false;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("TipHistory", null, null);
            if (count > 0) {
                rows.clear();
                result = true;
            }
            DatabaseManager.releaseDatabase();
            return result;
        }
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
                Cursor c = db.query("TipHistory", new String[] { "COUNT(id)" }, null, null, null, null, null, null);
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
     * Linear scan of the cached list; null when no row has that id.
     */
    public TipHistoryRow findRowById(int id) {
        for (TipHistoryRow row : (ArrayList<TipHistoryRow>) rows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the new row's index in the list, or -1 when the insert fails.
     */
    public int addRow(Context context, TipHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        long insertedRowId;

        // A row with id -1 is new: it takes the table's highest id plus 1 (e.g. 4 gives 5, an
        // empty table gives 1) and the current time as text; a row with an id already set keeps
        // its own date.
        if (row.id == -1) {
            int lastId = 0;
            synchronized (DatabaseManager.getManager(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Sorting ids descending with limit "0, 1" (offset 0, one row) reads just the
                // largest id.
                Cursor c = db.query("TipHistory", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
                if (c.moveToFirst()) {
                    lastId = c.getInt(0);
                }
                DatabaseManager.releaseDatabase();
                c.close();
            }

            row.id = lastId + 1;
            row.date = new DateTime().toString();
        }

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            insertedRowId = db.insert("TipHistory", null, toContentValues(row));
            DatabaseManager.releaseDatabase();
        }

        // SQLiteDatabase.insert returns -1 on error; the list is left unchanged in that case.
        if (insertedRowId == -1) {
            return -1;
        }

        // Inserting at the front keeps the newest-first order, so the returned index is 0 in the
        // usual case.
        rows.add(0, row);

        return rows.indexOf(row);
    }

    /**
     * Column names match the constructor's query; the amounts are stored as the strings they hold,
     * without parsing.
     */
    public ContentValues toContentValues(TipHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("bill_amount", row.billAmount);
        values.put("tip_percent", row.tipPercent);
        values.put("sales_tax", row.salesTax);
        values.put("num_people", row.numPeople);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    /**
     * Replaces the cached row with the same id; returns its index, or -1 when the update touched
     * no table row or no cached row matched.
     */
    public int updateRow(Context context, TipHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.update("TipHistory", toContentValues(row), "id=" + row.id, null);
            result = (count > 0);
            DatabaseManager.releaseDatabase();
        }

        if (!result) {
            return -1;
        }

        for (int i = 0; i < rows.size(); i++) {
            TipHistoryRow oldRow = (TipHistoryRow) rows.get(i);
            if (oldRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }

    // DTO
    public static class TipHistoryRow implements Parcelable {

        /**
         * -1 marks a row not yet stored; addRow assigns the id and date.
         */
        public int id = -1;
        public String billAmount;
        public String tipPercent;
        public String salesTax;
        public String numPeople;
        public String memo;
        public String date;

        public TipHistoryRow() {

        }

        /**
         * Field-by-field copy returned as Object, so callers cast the result.
         */
        public Object clone() {
            TipHistoryRow newRow = new TipHistoryRow();
            newRow.id = id;
            newRow.billAmount = billAmount;
            newRow.tipPercent = tipPercent;
            newRow.salesTax = salesTax;
            newRow.numPeople = numPeople;
            newRow.memo = memo;
            newRow.date = date;
            return newRow;
        }

        public String toString() {
            return "[TipHistory] " + id + ", " + billAmount + ", " + tipPercent + ", " + salesTax + ", " + numPeople + ", " +
                    memo + ", " + date;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel constructor reads the fields back in this same sequence, so a new field must
         * be added to both together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.billAmount);
            dest.writeString(this.tipPercent);
            dest.writeString(this.salesTax);
            dest.writeString(this.numPeople);
            dest.writeString(this.memo);
            dest.writeString(this.date);
        }

        public TipHistoryRow(Parcel in) {
            this.id = in.readInt();
            this.billAmount = in.readString();
            this.tipPercent = in.readString();
            this.salesTax = in.readString();
            this.numPeople = in.readString();
            this.memo = in.readString();
            this.date = in.readString();
        }

        /**
         * Lets Android rebuild rows, and arrays of rows, from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator CREATOR = new Creator() {
            public TipHistoryRow createFromParcel(Parcel source) {
                return new TipHistoryRow(source);
            }

            public TipHistoryRow[] newArray(int size) {
                return new TipHistoryRow[size];
            }
        };

    } // TipHistoryRow

}
