package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Caches the ShortcutWidget table, which pairs a home-screen shortcut widget id with the menu row
 * (and its screen) that the widget opens, ordered by widget id descending.
 */
public class ShortcutWidgetTable {

    /**
     * The shared instance. The widget settings screen creates it on first use.
     */
    public static ShortcutWidgetTable instance = null;

    /**
     * The cached rows. The widget settings screen adds its stored rows at index 0 itself, so the
     * list is public.
     */
    public ArrayList rows = new ArrayList();

    public static class ShortcutWidgetRow {
        public int widgetId = -1;
        public int menuRowId = -1;
        /** The screen: the CalcMenu enum's ordinal + 1. */
        public int menuId = -1;
    }

    public static ShortcutWidgetTable getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutWidgetTable(context);
        }
        return instance;
    }

    public ShortcutWidgetTable(Context context) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db != null) {
                Cursor cursor = db.query("ShortcutWidget", new String[]{"widget_id", "menu_row_id", "menu_id"},
                        null, null, null, null, "widget_id DESC");
                while (cursor.moveToNext()) {
                    ShortcutWidgetRow row = new ShortcutWidgetRow();
                    row.widgetId = cursor.getInt(0);
                    row.menuRowId = cursor.getInt(1);
                    row.menuId = cursor.getInt(2);
                    rows.add(row);
                }
                cursor.close();
            }
        }
    }

    /**
     * The keys must match the three ShortcutWidget column names that the loader reads.
     */
    public static ContentValues toContentValues(ShortcutWidgetRow row) {
        ContentValues values = new ContentValues();
        values.put("widget_id", row.widgetId);
        values.put("menu_row_id", row.menuRowId);
        values.put("menu_id", row.menuId);
        return values;
    }

    /**
     * Stores a new widget row and puts it at the front of the cache. Returns false when the insert
     * fails, for example for a widget id that already has a row.
     */
    public boolean insert(Context context, ShortcutWidgetRow row) {
        long insertedId;
        synchronized (DatabaseManager.getManager(context)) {
            insertedId = DatabaseManager.getDatabase().insert("ShortcutWidget", null, toContentValues(row));
        }
        if (insertedId == -1) {
            return false;
        }
        rows.add(0, row);
        return true;
    }

    /**
     * Rewrites the stored row of row.widgetId and replaces the cached entry. Returns false when no
     * row had that widget id.
     */
    public boolean update(Context context, ShortcutWidgetRow row) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.update("ShortcutWidget", toContentValues(row), "widget_id=?",
                    new String[]{String.valueOf(row.widgetId)}) == 0) {
                return false;
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (((ShortcutWidgetRow) rows.get(i)).widgetId == row.widgetId) {
                rows.set(i, row);
                break;
            }
        }
        return true;
    }

    /**
     * Drops the row of a removed widget from the table and the cache.
     */
    public boolean deleteByWidgetId(Context context, int widgetId) {
        synchronized (DatabaseManager.getManager(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("ShortcutWidget", "widget_id=?", new String[]{String.valueOf(widgetId)}) == 0) {
                return false;
            }
        }
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            if (((ShortcutWidgetRow) iter.next()).widgetId == widgetId) {
                iter.remove();
                break;
            }
        }
        return true;
    }

    /**
     * Returns null when the cache has no entry for this widget.
     */
    public ShortcutWidgetRow findByWidgetId(int widgetId) {
        for (Object row : rows) {
            if (((ShortcutWidgetRow) row).widgetId == widgetId) {
                return (ShortcutWidgetRow) row;
            }
        }
        return null;
    }
}
