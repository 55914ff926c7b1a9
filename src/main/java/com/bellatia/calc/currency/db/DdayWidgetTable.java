/*
 * Maps widget ids to D-day ids both in memory and in the DdayWidget table. A single lazily created
 * instance loads all pairs through load. deleteByWidgetId, deleteByDdayId, insert and update
 * change the database while holding the DatabaseManager object's monitor and then bring the cached
 * list in line. findByWidgetId reads only the cache. insert and update report success as a
 * boolean, and update passes the widget id as a bound query argument.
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

/**
 * Caches the DdayWidget table, which pairs a widget id with a dday id, ordered by widget id
 * descending.
 */
public class DdayWidgetTable {

    /**
     * The single shared instance, created by getDdayWidgetTable.
     */
    private static DdayWidgetTable instance = null;

    /**
     * Public and mutable, so callers can change the cache without touching the database.
     */
    public ArrayList rows = new ArrayList();

    public static class DdayWidgetRow implements Parcelable {
        /**
         * Both ids stay -1 until set by the caller, by load or by the Parcel constructor.
         */
        public int widgetId = -1;
        public int ddayId = -1;

        public DdayWidgetRow() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[DdayWidget] ").append(widgetId).append(", ").append(ddayId);
            return sb.toString();
        }

        // parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new DdayWidgetRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new DdayWidgetRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(widgetId);
            dest.writeInt(ddayId);
        }

        public DdayWidgetRow(Parcel in) {
            widgetId = in.readInt();
            ddayId = in.readInt();
        }
    }

    /**
     * Lazily creates the instance; the Context is used only for that first load.
     */
    public static DdayWidgetTable getDdayWidgetTable(Context context) {
        if (instance == null) {
            instance = new DdayWidgetTable(context);
        }
        return instance;
    }

    public DdayWidgetTable(Context context) {
        load(context);
    }

    /**
     * Only the first cached row with this widget id is removed; true requires both a deleted
     * database row and a cached match.
     */
    public boolean deleteByWidgetId(Context context, int widgetId) {
        boolean isDeleted = false;

        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("DdayWidget", "widget_id=" + widgetId, null) > 0) {

                Iterator iter = rows.iterator();
                while (iter.hasNext()) {
                    DdayWidgetRow row = (DdayWidgetRow) iter.next();
                    // Stop after removing the match, because using the iterator after rows.remove
                    // would throw ConcurrentModificationException.
                    if (row.widgetId == widgetId) {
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
     * Returns true when the database deleted at least one row and the cache held at least one
     * match. Removal goes through iter.remove, which keeps the iterator valid so the loop can
     * continue past each match.
     */
    public boolean deleteByDdayId(Context context, int ddayId) {
        boolean isDeleted = false;

        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("DdayWidget", "dday_id=" + ddayId, null) > 0) {

                Iterator iter = rows.iterator();
                while (iter.hasNext()) {
                    DdayWidgetRow row = (DdayWidgetRow) iter.next();
                    // Several widgets can show one D-day, so every match goes.
                    if (row.ddayId == ddayId) {
                        iter.remove();
                        isDeleted = true;
                    }
                }
            }
        }

        return isDeleted;
    }

    /**
     * Searches the cache only; null means no cached pair for that widget id.
     */
    public DdayWidgetRow findByWidgetId(int widgetId) {
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            DdayWidgetRow row = (DdayWidgetRow) iter.next();
            if (row.widgetId == widgetId) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reloads the cache with every stored pair ordered by widget id descending; a null database
     * leaves the current list as it is.
     */
    public void load(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db != null) {
                if (rows == null)
                    rows = new ArrayList();
                else
                    rows.clear();

                Cursor cursor =
                        db.query("DdayWidget", new String[]{"widget_id", "dday_id"},
                                null, null, null, null, "widget_id DESC");
                while (cursor.moveToNext()) {
                    DdayWidgetRow row = new DdayWidgetRow();
                    row.widgetId = cursor.getInt(0);
                    row.ddayId = cursor.getInt(1);
                    rows.add(row);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
    }

    /**
     * Stores a new widget row and puts it at the front of the cache. Returns false when the insert
     * fails, for example for a widget id that already has a row.
     */
    public boolean insert(Context context, DdayWidgetRow row) {
        long insertedId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedId = DatabaseManager.getDatabase().insert("DdayWidget", null, toValues(row));
        }
        // SQLiteDatabase.insert returns -1 on failure, and the cache is then left unchanged.
        if (insertedId == -1) {
            return false;
        }
        rows.add(0, row);
        return true;
    }

    /**
     * Points the stored row of row.widgetId at row.ddayId and replaces the cached entry. Returns
     * false when no row had that widget id.
     */
    public boolean update(Context context, DdayWidgetRow row) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // Returning from inside the synchronized block releases the monitor; the cache is
            // touched only after a stored row changed.
            if (db.update("DdayWidget", toValues(row), "widget_id=?", new String[]{String.valueOf(row.widgetId)}) == 0) {
                return false;
            }
        }
        // Puts the caller's object at the matched index; if the cache lacks that widget id,
        // nothing is added although true is still returned.
        for (int i = 0; i < rows.size(); i++) {
            if (((DdayWidgetRow) rows.get(i)).widgetId == row.widgetId) {
                rows.set(i, row);
                break;
            }
        }
        return true;
    }

    /**
     * widget_id is written too, so update sets it to the same value it matched on.
     */
    private ContentValues toValues(DdayWidgetRow row) {
        ContentValues values = new ContentValues();
        values.put("widget_id", row.widgetId);
        values.put("dday_id", row.ddayId);
        return values;
    }
}
