/*
 * Keeps an in-memory copy of the ShoppingDetail table, grouped into one list per pid, and changes
 * the database and that copy together. The constructor fills the map once from a query sorted by
 * ord then id, and getInstance hands out one shared instance built on first use. Each add, update
 * and delete first writes the table under a lock on the DatabaseManager object, and only when the
 * write reports success does it change the matching list. getRowsByPid returns the live list, so
 * callers see later changes, and any edit they make to it changes the copy. ShoppingDetailRow is
 * the record carried between the table, the cache and Parcels.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 쇼핑 상세 목록 디비 테이블.
 */
public class ShoppingDetailTable {

    /**
     * Maps a pid (boxed Integer) to an ArrayList of ShoppingDetailRow in read or insertion order;
     * a pid with no rows may still map to an empty list once getRowsByPid has been called for it.
     */
    private HashMap rowsByPid = new HashMap();

    private static ShoppingDetailTable instance;

    /**
     * Returns early with an empty map when no database is available, so the cache then holds
     * nothing for any pid.
     */
    public ShoppingDetailTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            if (rowsByPid == null) {
                rowsByPid = new HashMap();
            } else {
                rowsByPid.clear();
            }

            // rows tracks the list of the pid last seen, so consecutive rows of one pid skip the
            // map lookup.
            ArrayList rows = new ArrayList();
            ShoppingDetailRow row = null;
            int oldPid = 0;
            // Reading in ord, then id order keeps each pid's list in the order the user arranged.
            Cursor c = db.query("ShoppingDetail", new String[] { "id", "sel", "name", "cost", "pid", "count", "unit",
                    "discount_rate", "tax_rate", "ord" }, null, null, null, null, "ord ASC, id ASC");
            while (c.moveToNext()) {
                row = new ShoppingDetailRow();
                row.id = c.getInt(0);
                row.selected = (c.getInt(1) == 1);
                row.name = c.getString(2);
                row.cost = c.getString(3);
                row.pid = c.getInt(4);
                row.count = c.getString(5);
                row.unit = c.getString(6);
                row.discountRate = c.getString(7);
                row.taxRate = c.getString(8);
                row.order = c.getInt(9);

                // Only a change of pid triggers a lookup; for pids 3, 3, 5, 3 the lists are
                // fetched or created at the first 3, at 5 and again at the last 3.
                if (row.pid != oldPid) {
                    // rows of one pid need not be consecutive, so reuse its list if already created
                    rows = (ArrayList) rowsByPid.get(row.pid);
                    if (rows == null) {
                        rows = new ArrayList();
                        rowsByPid.put(row.pid, rows);
                    }
                    oldPid = row.pid;
                }
                rows.add(row);
            }
            DatabaseManager.releaseDatabase();
            c.close();
        }
    }

    /**
     * Builds the shared instance on the first call; later calls return it whatever Context they
     * pass.
     */
    public static ShoppingDetailTable getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingDetailTable(context);
        }
        return instance;
    }

    /**
     * The cached row is searched for only in pid's list, so pid must be the row's own pid for the
     * cache to follow the table; true only when both the table delete and the cache removal
     * happen.
     */
    public boolean deleteDetail(Context context, int id, int pid) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("ShoppingDetail", "id=" + id, null);
            if (count > 0) {
                ArrayList rows = getRowsByPid(pid);
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    ShoppingDetailRow row = (ShoppingDetailRow) iterator.next();
                    // Breaking right after remove keeps the iterator from being advanced over the
                    // changed list.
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
     * Deletes every row whose pid differs from pid; the other keys are dropped through the key-set
     * iterator, which removes the entries from the map itself. Returns false when nothing was
     * deleted, leaving the cache untouched.
     */
    public boolean deleteDetailsExceptPid(Context context, int pid) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("ShoppingDetail", "pid!=" + pid, null);
            if (count > 0) {
                Set keys = rowsByPid.keySet();
                for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                    int key = (Integer) iterator.next();
                    if (pid != key) {
                        iterator.remove();
                    }
                }
                result = true;
            }
            DatabaseManager.releaseDatabase();
        }

        return result;
    }

    /**
     * Empties pid's cached list rather than removing its key, so anyone holding that list sees it
     * empty; false when the table had no rows for pid.
     */
    public boolean deleteDetailsByPid(Context context, int pid) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.delete("ShoppingDetail", "pid=" + pid, null);
            if (count > 0) {
                ArrayList rows = getRowsByPid(pid);
                rows.clear();
                result = true;
            }
        }

        return result;
    }

    /**
     * Creates and stores an empty list for an unknown pid, so the result is never null and the
     * same list comes back on every later call.
     */
    public ArrayList getRowsByPid(int pid) {
        ArrayList rows = (ArrayList) rowsByPid.get(pid);
        if (rows == null) {
            rows = new ArrayList();
            rowsByPid.put(pid, rows);
        }
        return rows;
    }

    /**
     * Returns the row's position in its pid list, or -1 when the insert fails.
     */
    public int addDetail(Context context, ShoppingDetailRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        long insertedRowId;

        // An id of -1 marks a new row; it gets the highest id in the whole table plus 1, e.g.
        // highest 7 gives 8, and an empty table gives 1.
        if (row.id == -1) {
            int lastId = 0;

            synchronized (DatabaseManager.getManager(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Sorting ids descending with limit "0, 1" (offset 0, one row) reads just the
                // largest id.
                Cursor c = db.query("ShoppingDetail", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
                if (c.moveToFirst()) {
                    lastId = c.getInt(0);
                }
                DatabaseManager.releaseDatabase();
                c.close();
            }

            row.id = lastId + 1;
        }

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            insertedRowId = db.insert("ShoppingDetail", null, toContentValues(row));
            DatabaseManager.releaseDatabase();
        }

        // SQLiteDatabase.insert returns -1 on error; the cache is left unchanged in that case.
        if (insertedRowId == -1) {
            return -1;
        }

        // Appends rather than placing by ord, so the new row lands at the end of its list whatever
        // its order value.
        ArrayList rows = (ArrayList) rowsByPid.get(row.pid);
        if (rows == null) {
            rows = new ArrayList();
            rowsByPid.put(row.pid, rows);
        }
        rows.add(row);

        // ShoppingDetailRow does not override equals, so the row is found by identity; this is
        // normally the index it was appended at, the list size minus 1.
        return rows.indexOf(row);
    }

    /**
     * Column names match the constructor's query; selected is stored as 1 or 0, which the
     * constructor turns back into a boolean by comparing with 1.
     */
    public ContentValues toContentValues(ShoppingDetailRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("sel", row.selected ? 1 : 0);
        values.put("name", row.name);
        values.put("cost", row.cost);
        values.put("pid", row.pid);
        values.put("count", row.count);
        values.put("unit", row.unit);
        values.put("discount_rate", row.discountRate);
        values.put("tax_rate", row.taxRate);
        values.put("ord", row.order);
        return values;
    }

    /**
     * The largest ord among the rows of pid, or 0 when it has none; a row added last takes this
     * plus 1.
     */
    public static int getMaxOrder(Context context, int pid) {
        int maxOrder = 0;
        synchronized (DatabaseManager.getManager(context)) {
            Cursor c = DatabaseManager.getDatabase().query("ShoppingDetail", new String[] { "MAX(ord)" }, "pid=?",
                    new String[] { String.valueOf(pid) }, null, null, null);
            if (c.moveToFirst()) {
                maxOrder = c.getInt(0);
            }
            c.close();
        }
        return maxOrder;
    }

    /**
     * Updates by id, then replaces the cached entry with the same id in row.pid's list; returns
     * that index, or -1 when no table row was updated or no cached entry matched.
     */
    public int updateDetail(Context context, ShoppingDetailRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.update("ShoppingDetail", toContentValues(row), "id=" + row.id, null);
            result = (count > 0);
            DatabaseManager.releaseDatabase();
        }

        if (!result) {
            return -1;
        }

        ArrayList rows = getRowsByPid(row.pid);
        for (int i = 0; i < rows.size(); i++) {
            ShoppingDetailRow oldRow = (ShoppingDetailRow) rows.get(i);
            if (oldRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }

    // DTO
    public static class ShoppingDetailRow implements Parcelable {

        /**
         * -1 marks a row not yet stored; addDetail replaces it with a new id before inserting.
         */
        public int id = -1;
        public boolean selected;
        public String name = "";
        /** The item's price. */
        public String cost = "";
        public int pid;
        public String count = "";
        public String unit = "";
        public String discountRate = "";
        public String taxRate = "";
        /** Position in its list; the list is read in this order. */
        public int order;

        public ShoppingDetailRow() {

        }

        /**
         * Copies each field into a new row; the strings are shared rather than copied.
         */
        public ShoppingDetailRow clone() {
            ShoppingDetailRow newRow = new ShoppingDetailRow();
            newRow.id = id;
            newRow.selected = selected;
            newRow.name = name;
            newRow.cost = cost;
            newRow.pid = pid;
            newRow.count = count;
            newRow.unit = unit;
            newRow.discountRate = discountRate;
            newRow.taxRate = taxRate;
            newRow.order = order;
            return newRow;
        }

        public String toString() {
            return "[ShoppingDetail] " + id + ", " + selected + ", " + name + ", " + cost + ", " + pid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in a fixed sequence that the Parcel constructor reads back in the same
         * sequence, so a new field must be added to both together; selected travels as an int 1 or
         * 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.selected ? 1 : 0);
            dest.writeString(this.name);
            dest.writeString(this.cost);
            dest.writeInt(this.pid);
            dest.writeString(this.count);
            dest.writeString(this.unit);
            dest.writeString(this.discountRate);
            dest.writeString(this.taxRate);
            dest.writeInt(this.order);
        }

        public ShoppingDetailRow(Parcel in) {
            this.id = in.readInt();
            this.selected = in.readInt() == 1;
            this.name = in.readString();
            this.cost = in.readString();
            this.pid = in.readInt();
            this.count = in.readString();
            this.unit = in.readString();
            this.discountRate = in.readString();
            this.taxRate = in.readString();
            this.order = in.readInt();
        }

        /**
         * Lets Android rebuild rows, and arrays of rows, from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator CREATOR = new Creator() {
            public ShoppingDetailRow createFromParcel(Parcel source) {
                return new ShoppingDetailRow(source);
            }

            public ShoppingDetailRow[] newArray(int size) {
                return new ShoppingDetailRow[size];
            }
        };

    } // ShoppingDetailRow

}
