/*
 * Mirrors the HealthHistory SQLite table in a list held by a shared object that getInstance
 * creates on first use. The constructor reads the rows highest id first; insert, update,
 * deleteById and deleteAll change the database first and the list only when the database call
 * reports success. Database work runs while holding the lock of the object
 * DatabaseManager.getInstance returns. HealthHistoryRow holds body measures, each beside its own
 * unit string, and its cursor indices, ContentValues keys and Parcel order must stay aligned with
 * the query's column list.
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

/**
 * Table of the HealthHistory
 */
public class HealthHistoryTable {
    /**
     * Created once by getInstance; the context of later calls is ignored.
     */
    private static HealthHistoryTable instance;

    /**
     * Cached rows, highest id first; insert puts new rows at index 0 so that order holds.
     */
    private ArrayList<HealthHistoryRow> rows = new ArrayList<>();

    /**
     * One HealthHistory record; measures and their units are strings kept exactly as given, with
     * no unit conversion here.
     */
    public static class HealthHistoryRow implements Parcelable {
        public int id; // -1 for a row not yet inserted
        public String age;
        public String gender;
        public String height;
        public String heightUnit;
        public String weight;
        public String weightUnit;
        public String waist;
        public String waistUnit;
        public String neck;
        public String neckUnit;
        public String hip;
        public String hipUnit;
        public String memo;
        /**
         * Filled by insert only when id is -1, from new DateTime().toString().
         */
        public String date;

        public HealthHistoryRow() {
            this.id = -1;
        }

        @Override
        public Object clone() {
            // A field-by-field copy; all values are immutable strings or an int, so editing the
            // copy leaves the original unchanged.
            final HealthHistoryRow healthHistoryRow = new HealthHistoryRow();
            healthHistoryRow.id = id;
            healthHistoryRow.age = age;
            healthHistoryRow.gender = gender;
            healthHistoryRow.height = height;
            healthHistoryRow.heightUnit = heightUnit;
            healthHistoryRow.weight = weight;
            healthHistoryRow.weightUnit = weightUnit;
            healthHistoryRow.waist = waist;
            healthHistoryRow.waistUnit = waistUnit;
            healthHistoryRow.neck = neck;
            healthHistoryRow.neckUnit = neckUnit;
            healthHistoryRow.hip = hip;
            healthHistoryRow.hipUnit = hipUnit;
            healthHistoryRow.memo = memo;
            healthHistoryRow.date = date;
            return healthHistoryRow;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[HealthHistory] ");
            builder.append(id).append(", ").append(age).append(", ").append(gender).append(", ")
                    .append(height).append(", ").append(heightUnit).append(", ")
                    .append(weight).append(", ").append(weightUnit).append(", ")
                    .append(waist).append(", ").append(waistUnit).append(", ")
                    .append(neck).append(", ").append(neckUnit).append(", ")
                    .append(hip).append(", ").append(hipUnit).append(", ")
                    .append(memo).append(", ")
                    .append(date);
            return builder.toString();
        }

        // Parcelling part
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeToParcel and the Parcel constructor must use the same order, or values are read
            // into the wrong fields.
            dest.writeInt(id);
            dest.writeString(age);
            dest.writeString(gender);
            dest.writeString(height);
            dest.writeString(heightUnit);
            dest.writeString(weight);
            dest.writeString(weightUnit);
            dest.writeString(waist);
            dest.writeString(waistUnit);
            dest.writeString(neck);
            dest.writeString(neckUnit);
            dest.writeString(hip);
            dest.writeString(hipUnit);
            dest.writeString(memo);
            dest.writeString(date);
        }

        public HealthHistoryRow(Parcel in) {
            id = in.readInt();
            age = in.readString();
            gender = in.readString();
            height = in.readString();
            heightUnit = in.readString();
            weight = in.readString();
            weightUnit = in.readString();
            waist = in.readString();
            waistUnit = in.readString();
            neck = in.readString();
            neckUnit = in.readString();
            hip = in.readString();
            hipUnit = in.readString();
            memo = in.readString();
            date = in.readString();
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public HealthHistoryRow createFromParcel(Parcel in) {
                return new HealthHistoryRow(in);
            }

            @Override
            public HealthHistoryRow[] newArray(int size) {
                return new HealthHistoryRow[size];
            }
        };
    }

    /**
     * Reads every row under the DatabaseManager lock; a null database leaves the cache empty.
     */
    public HealthHistoryTable(Context context) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null)
                return;

            if (rows == null) {
                rows = new ArrayList<HealthHistoryRow>();
            } else {
                rows.clear();
            }

            // Cursor indices below follow this column list one to one; "id DESC" gives the highest
            // id first.
            Cursor c = db.query("HealthHistory",
                    new String[] { "id", "age", "gender",
                            "height", "height_unit", "weight", "weight_unit",
                            "waist", "waist_unit", "neck", "neck_unit",
                            "hip", "hip_unit", "memo", "date" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                HealthHistoryRow row = new HealthHistoryRow();
                row.id = c.getInt(0);
                row.age = c.getString(1);
                row.gender = c.getString(2);
                row.height = c.getString(3);
                row.heightUnit = c.getString(4);
                row.weight = c.getString(5);
                row.weightUnit = c.getString(6);
                row.waist = c.getString(7);
                row.waistUnit = c.getString(8);
                row.neck = c.getString(9);
                row.neckUnit = c.getString(10);
                row.hip = c.getString(11);
                row.hipUnit = c.getString(12);
                row.memo = c.getString(13);
                row.date = c.getString(14);
                rows.add(row);
            }

            DatabaseManager.closeDatabase();

            c.close();
        }
    }

    /**
     * The first call runs the constructor and so loads the table; later calls reuse it.
     */
    public static HealthHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new HealthHistoryTable(context);
        }
        return instance;
    }

    public boolean deleteById(final Context context, int id) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            String whereClause = "id=" + id;
            // The cache is searched only when the database removed at least one row; true also
            // needs the row to be cached.
            int ret = db.delete("HealthHistory", whereClause, null);
            if (ret > 0) {
                for (HealthHistoryRow row : rows) {
                    if (row.id == id) {
                        // Returning at once after the removal keeps the for-each iterator from
                        // advancing over a changed list.
                        rows.remove(row);
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public boolean deleteAll(final Context context) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // With no where clause every row is removed; an empty table gives 0, so false is
            // returned and the cache is kept.
            int ret = db.delete("HealthHistory", null, null);
            DatabaseManager.closeDatabase();

            if (ret > 0) {
                rows.clear();
                return true;
            }

            return false;
        }
    }

    public ArrayList getRows() {
        return rows;
    }

    /**
     * A non-empty cache answers directly; only when it is empty does a COUNT(id) query run.
     */
    public int getCount(Context context) {
        int count = rows.size();
        if (count == 0) {
            synchronized (DatabaseManager.getInstance(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor c = db.query("HealthHistory",
                        new String[]{"COUNT(id)"}, null, null, null, null, null, null);
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
                DatabaseManager.closeDatabase();
                c.close();
            }
        }

        return count;
    }

    /**
     * Looks only in the cache and returns the cached instance, or null when no row has the id.
     */
    public HealthHistoryRow findById(int id) {
        for (HealthHistoryRow row : rows) {
            if (row.id == id) {
                return row;
            }
        }

        return null;
    }

    public int insert(Context context, HealthHistoryRow row) {
        DatabaseManager database = DatabaseManager.getInstance(context);

        // A new row takes the next id after the highest stored one
        if (row.id == -1) {
            int nextId;
            synchronized (DatabaseManager.getInstance(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Takes the highest stored id (descending, offset 0, one row): with 12 as highest
                // the new row gets 13, and an empty table yields 0, so the first row gets 1.
                Cursor c = db.query("HealthHistory", new String[] { "id" },
                        null, null, null, null, "id desc", "0, 1");
                nextId = c.moveToFirst() ? c.getInt(0) : 0;
                DatabaseManager.closeDatabase();
                c.close();
            }
            row.id = nextId + 1;
            row.date = new DateTime().toString();
        }

        long ret;
        synchronized (database) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            ContentValues values = toContentValues(row);
            ret = db.insert("HealthHistory", null, values);
            DatabaseManager.closeDatabase();
        }

        // -1 from SQLiteDatabase.insert means the write failed, and the cache is left unchanged.
        if (ret == -1) {
            return -1;
        }

        // Index 0 keeps the cache newest first, so a successful insert returns 0.
        rows.add(0, row);
        return rows.indexOf(row);
    }

    /**
     * Column names here must match the query's list; id is written too, so the id chosen by insert
     * is stored.
     */
    public ContentValues toContentValues(HealthHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("age", row.age);
        values.put("gender", row.gender);
        values.put("height", row.height);
        values.put("height_unit", row.heightUnit);
        values.put("weight", row.weight);
        values.put("weight_unit", row.weightUnit);
        values.put("waist", row.waist);
        values.put("waist_unit", row.waistUnit);
        values.put("neck", row.neck);
        values.put("neck_unit", row.neckUnit);
        values.put("hip", row.hip);
        values.put("hip_unit", row.hipUnit);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    public int update(Context context, HealthHistoryRow row) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            ContentValues values = toContentValues(row);
            String whereClause = "id=" + row.id;
            // Zero changed rows means no stored row has this id, so -1 is returned and the cache
            // is untouched.
            int ret = db.update("HealthHistory", values, whereClause, null);
            boolean isSuccess = ret > 0;
            DatabaseManager.closeDatabase();

            if (!isSuccess)
                return -1;
        }

        // Swaps in the passed object at the position of the cached row with the same id; with no
        // such row, indexOf gives -1 unless the object is already in the list.
        for (int i = 0; i < rows.size(); i++) {
            HealthHistoryRow dbRow = (HealthHistoryRow) rows.get(i);
            if (dbRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }
        return rows.indexOf(row);
    }
}
