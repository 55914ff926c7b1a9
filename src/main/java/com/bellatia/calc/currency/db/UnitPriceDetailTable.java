package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Database table of the items of a unit-price comparison: each item's name, price and quantity,
 * and the price of one unit (price / quantity), which the comparison sorts by.
 */
public class UnitPriceDetailTable {

    /**
     * Cache of all UnitPriceDetail rows, newest id first.
     */
    private ArrayList rows = new ArrayList();

    private static UnitPriceDetailTable instance;

    /**
     * Loads every UnitPriceDetail row into the cache while holding the DatabaseManager lock. If no
     * database is available, the cache stays empty.
     */
    public UnitPriceDetailTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            rows.clear();
            Cursor c = db.query("UnitPriceDetail", new String[] { "id", "name", "price", "quantity", "unit_price" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                UnitPriceDetailRow row = new UnitPriceDetailRow();
                row.id = c.getInt(0);
                row.name = c.getString(1);
                row.price = c.getString(2);
                row.quantity = c.getString(3);
                row.unitPrice = c.getDouble(4);
                rows.add(row);
            }
            c.close();
        }
    }

    /**
     * Builds the shared instance on the first call. Later calls return that same instance,
     * whatever context they pass.
     */
    public static UnitPriceDetailTable getInstance(Context context) {
        if (instance == null) {
            instance = new UnitPriceDetailTable(context);
        }
        return instance;
    }

    /**
     * The largest stored id, or 0 for an empty table; a new row takes this plus 1.
     */
    private int getLastId(Context context) {
        int lastId = 0;
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // "0, 1" is the LIMIT clause: offset 0, one row, so only the largest id is read.
            Cursor c = db.query("UnitPriceDetail", new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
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
            if (db.delete("UnitPriceDetail", "id=?", new String[] { String.valueOf(id) }) > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    if (((UnitPriceDetailRow) iterator.next()).id == id) {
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
            if (db.delete("UnitPriceDetail", null, null) > 0) {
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
     * id. Returns 0, or -1 when the insert fails.
     */
    public int addRow(Context context, UnitPriceDetailRow row) {
        if (row.id == -1) {
            row.id = getLastId(context) + 1;
        }

        long insertedRowId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedRowId = DatabaseManager.getDatabase().insert("UnitPriceDetail", null, toContentValues(row));
        }
        if (insertedRowId == -1) {
            return -1;
        }
        rows.add(0, row);
        return 0;
    }

    /**
     * The keys must match the five UnitPriceDetail column names that the loader reads.
     */
    private static ContentValues toContentValues(UnitPriceDetailRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("name", row.name);
        values.put("price", row.price);
        values.put("quantity", row.quantity);
        values.put("unit_price", row.unitPrice);
        return values;
    }

    // DTO
    public static class UnitPriceDetailRow {

        /**
         * -1 marks a row not yet stored; addRow assigns an id for it.
         */
        public int id = -1;
        public String name;
        public String price;
        public String quantity;
        public double unitPrice;
    } // UnitPriceDetailRow

}
