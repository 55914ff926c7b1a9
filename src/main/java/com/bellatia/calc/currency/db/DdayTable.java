/*
 * Keeps an in-memory copy of the Dday table, where each DdayRow holds an image, a memo, two long
 * date values, plus and minus day counts, and widget display settings. One lazily created instance
 * fills its list through load in descending id order. insert, update and deleteById write the
 * database under the DatabaseManager object's monitor and then adjust the cached list, while
 * findById and getRows read only the cache. TextAlign is stored by constant name in both the
 * database and parcels and is turned back into the enum with valueOf.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class DdayTable {

    /**
     * Persisted through name(), so renaming a constant makes valueOf throw for rows already stored
     * under the old name.
     */
    public static enum TextAlign {
        LEFT_TOP, LEFT_BOTTOM,
        RIGHT_TOP, RIGHT_BOTTOM,
        CENTER_TOP, CENTER_BOTTOM,
        CENTER,
    }

    private static DdayTable instance = null;

    /**
     * Cached rows; load fills them by id descending, and insert adds at index 0.
     */
    private ArrayList rows = new ArrayList();

    public static class DdayRow implements Parcelable {
        /**
         * -1 means the row is not yet stored; insert then assigns getMaxId plus one.
         */
        public int id = -1;
        public String image;
        /**
         * These defaults (empty memo, 100-day counts, RIGHT_BOTTOM, white text on black shadow)
         * apply only to rows built with the no-arg constructor, since load and the Parcel
         * constructor overwrite every field.
         */
        public String memo = "";
        public int dayType = 0;
        public long date;
        public long targetDate;
        public int plusDay = 100;
        public int minusDay = 100;
        public int widgetColor;
        public TextAlign textAlign = TextAlign.RIGHT_BOTTOM;
        public int textColor = Color.WHITE;
        public int textShadowColor = Color.BLACK;

        public DdayRow() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[Dday] ").append(id).append(", ").append(image).append(", ").append(memo).append(", ")
                    .append(date).append(", ").append(targetDate).append(", ").append(plusDay).append(", ").append(minusDay).append(", ")
                    .append(widgetColor).append(", ").append(textAlign).append(", ").append(textColor).append(", ").append(textShadowColor);
            return sb.toString();
        }

        // parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new DdayRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new DdayRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(image);
            dest.writeString(memo);
            dest.writeInt(dayType);
            dest.writeLong(date);
            dest.writeLong(targetDate);
            dest.writeInt(plusDay);
            dest.writeInt(minusDay);
            dest.writeInt(widgetColor);
            // Alignment is sent as its name string and comes back through TextAlign.valueOf.
            dest.writeString(textAlign.name());
            dest.writeInt(textColor);
            dest.writeInt(textShadowColor);
        }

        public DdayRow(Parcel in) {
            id = in.readInt();
            image = in.readString();
            memo = in.readString();
            dayType = in.readInt();
            date = in.readLong();
            targetDate = in.readLong();
            plusDay = in.readInt();
            minusDay = in.readInt();
            widgetColor = in.readInt();
            textAlign = TextAlign.valueOf(in.readString());
            textColor = in.readInt();
            textShadowColor = in.readInt();
        }
    }

    /**
     * Creates the single instance on first use; the Contexts of later calls are ignored.
     */
    public static DdayTable getDdayTable(Context context) {
        if (instance == null) {
            instance = new DdayTable(context);
        }
        return instance;
    }

    public DdayTable(Context context) {
        load(context);
    }

    /**
     * Deletes the stored row, then removes the first cached row with that id and stops, because
     * the iterator is invalid after rows.remove. Returns true only if the database delete hit a
     * row and the cache held that row.
     */
    public boolean deleteById(Context context, int id) {
        boolean isDeleted = false;

        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("Dday", "id=" + id, null) > 0) {

                Iterator iter = rows.iterator();
                while (iter.hasNext()) {
                    DdayRow row = (DdayRow) iter.next();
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

    public ArrayList getRows() {
        return rows;
    }

    /**
     * Returns the cache size when it is non-zero; only an empty cache triggers a COUNT(id) query,
     * so the result can differ from getRows().size().
     */
    public int count(Context context) {
        int cntDday = rows.size();
        if (cntDday == 0) {
            DatabaseManager manager = DatabaseManager.getManager(context);
            synchronized (manager) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor cursor
                        = db.query("Dday", new String[]{"COUNT(id)"}, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    cntDday = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
        return cntDday;
    }

    /**
     * Reads the highest stored id with an id-descending query limited to offset 0, one row;
     * returns 0 for an empty table.
     */
    public int getMaxId(Context context) {
        int maxId = 0;
        DatabaseManager manager1 = DatabaseManager.getManager(context);
        synchronized (manager1) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            Cursor cursor = db.query("Dday", new String[]{"id"}, null, null, null, null, "id desc", "0, 1");
            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }
            DatabaseManager.closeDatabase();
            cursor.close();
        }
        return maxId;
    }

    /**
     * Linear search of the cache only; returns null when no cached row has the id, even if the
     * database holds one.
     */
    public DdayRow findById(int id) {
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            DdayRow row = (DdayRow) iter.next();
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * Replaces the cache contents with every stored row, newest id first, and can be called again
     * to resync. When getDatabase returns null, the current cache is left untouched.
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

                // The column order fixes the cursor indexes 0 to 11 used below.
                Cursor cursor =
                        db.query("Dday", new String[]{
                                        "id", "image", "memo", "day_type", "date",
                                        "target_date", "plus_day", "minus_day", "widget_color", "text_align", "text_color", "text_shadow_color"},
                                null, null, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    DdayRow row = new DdayRow();
                    row.id = cursor.getInt(0);
                    row.image = cursor.getString(1);
                    row.memo = cursor.getString(2);
                    row.dayType = cursor.getInt(3);
                    row.date = cursor.getLong(4);
                    row.targetDate = cursor.getLong(5);
                    row.plusDay = cursor.getInt(6);
                    row.minusDay = cursor.getInt(7);
                    row.widgetColor = cursor.getInt(8);
                    // A text_align value that is not a TextAlign constant name makes valueOf throw
                    // IllegalArgumentException, which ends the load.
                    row.textAlign = TextAlign.valueOf(cursor.getString(9));
                    row.textColor = cursor.getInt(10);
                    row.textShadowColor = cursor.getInt(11);
                    rows.add(row);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
    }

    /**
     * A row with id -1 gets the next id, e.g. a highest stored id of 4 gives 5, before it is
     * stored. On success the row goes to index 0 and 0 is returned. A failed insert returns -1 and
     * leaves the cache unchanged, though the row keeps its newly assigned id.
     */
    public int insert(Context context, DdayRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        // id
        if (row.id == -1) {
            row.id = getMaxId(context) + 1;
        }

        long id = -1;
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            id = db.insert("Dday", null, toValues(row));
            DatabaseManager.closeDatabase();
        }

        if (id == -1) {
            return -1;
        } else {
            rows.add(0, row);
            return rows.indexOf(row);
        }
    }

    /**
     * Column map shared by insert and update; id is included, so update rewrites it with the same
     * value it matched on.
     */
    public ContentValues toValues(DdayRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("image", row.image);
        values.put("memo", row.memo);
        values.put("day_type", row.dayType);
        values.put("date", row.date);
        values.put("target_date", row.targetDate);
        values.put("plus_day", row.plusDay);
        values.put("minus_day", row.minusDay);
        values.put("widget_color", row.widgetColor);
        values.put("text_align", row.textAlign.name());
        values.put("text_color", row.textColor);
        values.put("text_shadow_color", row.textShadowColor);
        return values;
    }

    /**
     * Rewrites the stored row whose id matches row.id and swaps the matching cache entry for this
     * object. Returns -1 if no stored row matched. Otherwise it returns the cache index of row,
     * which is also -1 when no cached entry had that id and the cache does not already hold this
     * object.
     */
    public int update(Context context, DdayRow row) {
        boolean isUpdated = false;

        DatabaseManager manager1 = DatabaseManager.getManager(context);
        synchronized (manager1) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            isUpdated = db.update("Dday", toValues(row), "id=" + row.id, null) > 0;
            DatabaseManager.closeDatabase();
        }
        if (!isUpdated) {
            return -1;
        }

        // Replacing in place keeps the cache order as loaded.
        for (int i = 0; i < rows.size(); i++) {
            DdayRow dbRow = (DdayRow) rows.get(i);
            if (dbRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }
}
