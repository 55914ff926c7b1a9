/*
 * Keeps VAT calculation history in a SQLite table named VatHistory and mirrors it in an in-memory
 * list ordered newest first. The constructor loads every row once. Insert, update and delete write
 * to the database and then patch the same list rather than reloading it, so the list stays in step
 * only while all changes go through this object. Each database access gets the DatabaseManager for
 * the context, synchronizes on it, fetches the database through the static getter and then calls
 * closeDatabase. Rows travel between screens as Parcelables, with their enum fields carried by
 * name.
 */
package com.bellatia.calc.currency.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.bellatia.calc.currency.ui.main.VatTypes;
import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;

public class VatHistoryTable {
    /**
     * Shared instance created lazily by getInstance from the first context it is given; later
     * contexts are ignored.
     */
    private static VatHistoryTable instance = null;

    /**
     * Cache of loaded rows, highest id first. getRows hands out this same list, so callers see
     * later inserts and deletions.
     */
    private ArrayList<VatHistoryRow> rows = new ArrayList<>();

    /**
     * One history entry. Rate and amounts are held as strings, and id -1 marks a row not yet
     * saved, which tells insertRow to assign an id and a date.
     */
    public static class VatHistoryRow implements Parcelable {
        public int id;
        public String vatRate;
        public String grossAmount;
        public String netAmount;
        public String vatAmount;
        public VatTypes.UnitType vatUnitType;
        public VatTypes.RoundType vatRoundType;
        public String memo;
        public String date;

        public VatHistoryRow() {
            id = -1;
        }

        /**
         * Field-by-field copy. Strings and enum values are immutable, so sharing them leaves the
         * copy independent of the source.
         */
        public Object clone() {
            VatHistoryRow target = new VatHistoryRow();
            target.id = id;
            target.vatRate = vatRate;
            target.grossAmount = grossAmount;
            target.netAmount = netAmount;
            target.vatAmount = vatAmount;
            target.vatUnitType = vatUnitType;
            target.vatRoundType = vatRoundType;
            target.memo = memo;
            target.date = date;

            return target;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[VatHistory] ").append(id).append(", ").append(vatRate).append(", ");
            sb.append(grossAmount).append(", ").append(netAmount).append(", ").append(vatAmount).append(", ").append(vatUnitType).append(", ");
            sb.append(vatRoundType).append(", ").append(memo).append(", ").append(date);
            return sb.toString();
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public VatHistoryRow createFromParcel(Parcel p) {
                return new VatHistoryRow(p);
            }

            public VatHistoryRow[] newArray(int size) {
                return new VatHistoryRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the Parcel constructor reads them; changing one
            // order without the other scrambles the fields. Both enum fields must be non-null
            // because name() is called on them.
            dest.writeInt(id);
            dest.writeString(vatRate);
            dest.writeString(grossAmount);
            dest.writeString(netAmount);
            dest.writeString(vatAmount);
            dest.writeString(vatUnitType.name());
            dest.writeString(vatRoundType.name());
            dest.writeString(memo);
            dest.writeString(date);
        }

        public VatHistoryRow(Parcel p) {
            id = p.readInt();
            vatRate = p.readString();
            grossAmount = p.readString();
            netAmount = p.readString();
            vatAmount = p.readString();
            // valueOf throws if the carried name no longer matches an enum constant.
            vatUnitType = VatTypes.UnitType.valueOf(p.readString());
            vatRoundType = VatTypes.RoundType.valueOf(p.readString());
            memo = p.readString();
            date = p.readString();
        }
    } // VatHistoryRow

    public VatHistoryTable(Context context) {
        take(context);
    }

    @SuppressLint("Recycle")
    private void take(Context context) {
        DatabaseManager helper = DatabaseManager.getAppDatabase(context);
        synchronized (helper) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            if (rows == null)
                rows = new ArrayList<>();
            else
                rows.clear();

            // Sorting by id descending puts the newest entries first, the same position insertRow
            // uses for new rows.
            Cursor cursor = db.query("VatHistory",
                    new String[]{
                            "id", "vat_rate", "gross_amount", "net_amount",
                            "vat_amount", "vat_unit_type", "vat_round_type", "memo", "date"
                    },
                    null, null, null, null, "id DESC");

            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above, so adding or moving a column
                // needs matching changes here and in toContentValues.
                int i = 0;
                VatHistoryRow row = new VatHistoryRow();
                row.id = cursor.getInt(i++);
                row.vatRate = cursor.getString(i++);
                row.grossAmount = cursor.getString(i++);
                row.netAmount = cursor.getString(i++);
                row.vatAmount = cursor.getString(i++);
                row.vatUnitType = VatTypes.UnitType.valueOf(cursor.getString(i++));
                row.vatRoundType = VatTypes.RoundType.valueOf(cursor.getString(i++));
                row.memo = cursor.getString(i++);
                row.date = cursor.getString(i++);

                rows.add(row);
            }

            DatabaseManager.closeDatabase();
            cursor.close();
        }
    }

    public static VatHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new VatHistoryTable(context);
        }
        return instance;
    }

    /**
     * Deletes by id in the table and then in the cache. The id is an int, so the where clause is a
     * plain numeric test such as id=12.
     */
    public boolean deleteRow(Context context, int id) {
        boolean deleted = false;
        DatabaseManager helper = DatabaseManager.getAppDatabase(context);
        synchronized (helper) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int rowCount = db.delete("VatHistory",
                    "id" + "=" + id, null);
            if (rowCount > 0) {
                // only reports success when the row was also held in memory
                for (VatHistoryRow row : rows) {
                    if (row.id == id) {
                        // The break right after the removal stops the iterator before it advances,
                        // which would otherwise throw ConcurrentModificationException.
                        rows.remove(row);
                        deleted = true;
                        break;
                    }
                }
            }
        }
        return deleted;
    }

    /**
     * Empties the table. It returns false and leaves the cache alone when the table had no rows to
     * delete.
     */
    public boolean deleteAll(Context context) {
        DatabaseManager helper = DatabaseManager.getAppDatabase(context);
        synchronized (helper) {
            boolean deleted = false;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int rowCount;
            rowCount = db.delete("VatHistory", null, null);
            if (rowCount > 0) {
                deleted = true;
                rows.clear();
            }

            DatabaseManager.closeDatabase();
            return deleted;
        }
    }

    /**
     * Returns the live cache, not a copy, as a raw list of VatHistoryRow.
     */
    public ArrayList getRows() {
        return rows;
    }

    @SuppressLint("Recycle")
    public int getCount(Context context) {
        // A non-empty cache answers without a query. Only an empty cache falls back to COUNT(id),
        // so a table with 3 rows and an empty cache still yields 3.
        int count = rows.size();
        if (count == 0) {
            DatabaseManager helper = DatabaseManager.getAppDatabase(context);
            synchronized (helper) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor cursor = db.query("VatHistory",
                        new String[]{"COUNT(" + "id" + ")"},
                        null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }

        return count;
    }

    public VatHistoryRow findRowById(int id) {
        for (VatHistoryRow row : rows) {
            if (row.id == id)
                return row;
        }
        return null;
    }

    @SuppressLint("Recycle")
    public int insertRow(Context context, VatHistoryRow row) {
        DatabaseManager helper = DatabaseManager.getAppDatabase(context);
        // Id -1 marks a new row. Its id becomes one more than the current highest id (highest 7
        // gives 8, and an empty table gives 1), and it is stamped with the current date. Rows that
        // already carry an id keep both their id and their date.
        if (row.id == -1) {
            int lastMaxRowId = 0;

            DatabaseManager helper2 = DatabaseManager.getAppDatabase(context);
            synchronized (helper2) {
                SQLiteDatabase db2 = DatabaseManager.getDatabase();
                // Ordering by id descending with limit "0, 1" (offset 0, one row) returns just the
                // largest id.
                Cursor cursor = db2.query("VatHistory", new String[]{"id"},
                        null, null, null, null,
                        "id desc",
                        "0, 1");

                if (cursor.moveToFirst()) {
                    lastMaxRowId = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }

            row.id = lastMaxRowId + 1;

            row.date = new DateTime().toString();
        }

        long retRowId = -1;
        synchronized (helper) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            retRowId = db.insert("VatHistory", null, toContentValues(row));
            DatabaseManager.closeDatabase();
        }
        // SQLiteDatabase.insert returns -1 on failure, and in that case the cache is left
        // unchanged.
        if (retRowId == -1)
            return -1;

        // The row goes to the front to keep the newest-first order. VatHistoryRow does not
        // override equals, so indexOf matches by identity and returns 0.
        rows.add(0, row);

        return rows.indexOf(row);
    }

    /**
     * Keys are the column names read by take. Enums are stored by name so take can restore them
     * with valueOf.
     */
    public ContentValues toContentValues(VatHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("vat_rate", row.vatRate);
        values.put("gross_amount", row.grossAmount);
        values.put("net_amount", row.netAmount);
        values.put("vat_amount", row.vatAmount);
        values.put("vat_unit_type", row.vatUnitType.name());
        values.put("vat_round_type", row.vatRoundType.name());
        values.put("memo", row.memo);
        values.put("date", row.date);

        return values;
    }

    /**
     * Writes every field of the row over the stored row with the same id, then swaps the passed
     * object into the cache. Returns -1 when no table row matched; if the table matched but the
     * cache holds no row with that id, indexOf also gives -1.
     */
    public int updateRow(Context context, VatHistoryRow row) {
        boolean success = false;
        DatabaseManager helper = DatabaseManager.getAppDatabase(context);
        synchronized (helper) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            int count = db.update("VatHistory", toContentValues(row),
                    "id" + "=" + row.id, null);
            success = count > 0;
            DatabaseManager.closeDatabase();
        }
        if (!success)
            return -1;

        for (int i = 0; i < rows.size(); i++) {
            VatHistoryRow each = rows.get(i);
            if (each.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }
}
