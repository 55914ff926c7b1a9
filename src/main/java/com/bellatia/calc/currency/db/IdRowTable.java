package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shared code of the tables keyed by an integer id (SalaryHistory, TimeHistory, UnitPriceDetail,
 * UnitHistory): a cache of all rows, newest id first, and the inserts and deletes that keep table
 * and cache in step. Each table gives its name and columns, reads a row from a cursor and writes its values.
 */
public abstract class IdRowTable<R extends IdRowTable.Row> {

    /**
     * Cache of all rows, newest id first. The history screens add their stored rows at index 0
     * themselves, so the list is public.
     */
    public ArrayList rows = new ArrayList();

    private final String table;

    /**
     * Loads every row into the cache while holding the DatabaseManager lock. If no database is
     * available, the cache stays empty.
     */
    protected IdRowTable(Context context, String table, String[] columns) {
        this.table = table;
        DatabaseManager manager = DatabaseManager.getManager(context);

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            rows.clear();
            Cursor c = db.query(table, columns, null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                rows.add(read(c));
            }
            c.close();
        }
    }

    /** One row from the cursor, whose columns are in the order given to the constructor. */
    protected abstract R read(Cursor c);

    /** The values to store; the keys are the column names that the loader reads. */
    protected abstract ContentValues values(R row);

    /** Called for a row that gets a new id, before it is stored; the dated tables set its date. */
    protected void stamp(R row) {
    }

    /**
     * The largest stored id, or 0 for an empty table; a new row takes this plus 1.
     */
    public int getLastId(Context context) {
        int lastId = 0;
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // "0, 1" is the LIMIT clause: offset 0, one row, so only the largest id is read.
            Cursor c = db.query(table, new String[] { "id" }, null, null, null, null, "id desc", "0, 1");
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
            if (db.delete(table, "id=?", new String[] { String.valueOf(id) }) > 0) {
                for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                    if (((Row) iterator.next()).id == id) {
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
            if (db.delete(table, null, null) > 0) {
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
     * id (and its stamp). Returns 0, or -1 when the insert fails.
     */
    public int addRow(Context context, R row) {
        if (row.id == -1) {
            row.id = getLastId(context) + 1;
            stamp(row);
        }

        long insertedRowId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedRowId = DatabaseManager.getDatabase().insert(table, null, values(row));
        }
        if (insertedRowId == -1) {
            return -1;
        }
        rows.add(0, row);
        return 0;
    }

    // DTO
    public static class Row {

        /**
         * -1 marks a row not yet stored; addRow assigns an id for it.
         */
        public int id = -1;
    } // Row

}
