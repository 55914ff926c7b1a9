/*
 * Keeps an in-memory copy of the DiscountHistory SQLite table and applies each change to both the
 * database and that copy. The constructor loads the rows into a list, highest id first, and
 * getInstance shares one table object that it creates on first use. Insert, update and the two
 * delete methods write to the database first and change the list only when the database call
 * reports success. All database work runs while holding the lock of the object
 * DatabaseManager.getInstance returns. DiscountHistoryRow carries one record between cursor,
 * ContentValues and Parcel, so the query columns, cursor indices, column keys and Parcel order
 * must stay aligned.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.calc.core.data.discount.model.DiscountCalc;

import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;

/**
 * Table of the DiscountHistory
 */
public class DiscountHistoryTable {
    /**
     * Shared table created by getInstance on its first call; later calls return it and ignore
     * their context.
     */
    private static DiscountHistoryTable instance;

    /**
     * Cached rows, highest id first as loaded; insert adds at index 0 to keep that order, and
     * every method that changes it does so only after its database write succeeds.
     */
    private ArrayList<DiscountHistoryRow> rows = new ArrayList<>();

    /**
     * One DiscountHistory record; apart from id and calcType, every value is a string that this
     * class stores and restores without parsing.
     */
    public static class DiscountHistoryRow implements Parcelable {
        public int id; // -1 for a row not yet inserted
        /**
         * Saved as the enum constant's name and restored with valueOf, so it must be non-null when
         * saved or parcelled, and valueOf throws on a stored name that is not a constant.
         */
        public DiscountCalc.CalcType calcType;
        public String principal;
        public String taxRate;
        public String rate;
        public String discountUnit;
        public String extraRate;
        public String extraDiscountUnit;
        public String minusAmount;
        public String extraMinusAmount;
        public String extra2Rate;
        public String extra2DiscountUnit;
        public String extra3Rate;
        public String extra3DiscountUnit;
        public String extra2MinusAmount;
        public String extra3MinusAmount;
        public String finalAmount;
        public String memo;
        /**
         * Set by insert to new DateTime().toString() only for a new row (id -1); a row inserted
         * with an id keeps the date it carries.
         */
        public String date;

        public DiscountHistoryRow() {
            this.id = -1;
        }

        @Override
        public Object clone() {
            final DiscountHistoryRow discountHistoryRow = new DiscountHistoryRow();
            discountHistoryRow.id = id;
            discountHistoryRow.calcType = calcType;
            discountHistoryRow.principal = principal;
            discountHistoryRow.taxRate = taxRate;
            discountHistoryRow.rate = rate;
            discountHistoryRow.discountUnit = discountUnit;
            discountHistoryRow.extraRate = extraRate;
            discountHistoryRow.extraDiscountUnit = extraDiscountUnit;
            discountHistoryRow.minusAmount = minusAmount;
            discountHistoryRow.extraMinusAmount = extraMinusAmount;
            discountHistoryRow.extra2Rate = extra2Rate;
            discountHistoryRow.extra2DiscountUnit = extra2DiscountUnit;
            discountHistoryRow.extra3Rate = extra3Rate;
            discountHistoryRow.extra3DiscountUnit = extra3DiscountUnit;
            discountHistoryRow.extra2MinusAmount = extra2MinusAmount;
            discountHistoryRow.extra3MinusAmount = extra3MinusAmount;
            discountHistoryRow.finalAmount = finalAmount;
            discountHistoryRow.memo = memo;
            discountHistoryRow.date = date;
            return discountHistoryRow;
        }

        @Override
        public String toString() {
            // Joins the values with ", " after a "[DiscountHistory] " tag; the extra2 and extra3
            // values are not part of this text.
            StringBuilder builder = new StringBuilder();
            builder.append("[DiscountHistory] ");
            builder.append(id).append(", ").append(calcType).append(", ").append(principal).append(", ")
                    .append(taxRate).append(", ").append(rate).append(", ")
                    .append(discountUnit).append(", ").append(extraRate).append(", ")
                    .append(extraDiscountUnit).append(", ")
                    .append(minusAmount).append(", ").append(extraMinusAmount).append(", ")
                    .append(finalAmount).append(", ")
                    .append(memo).append(", ")
                    .append(date);
            return builder.toString();
        }

        // Parcelling part
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract for the Parcel constructor: the extra2 and extra3 fields
            // follow date, and a new field must take the same position in both methods or later
            // values land in the wrong fields.
            dest.writeInt(id);
            dest.writeString(calcType.name());
            dest.writeString(principal);
            dest.writeString(taxRate);
            dest.writeString(rate);
            dest.writeString(discountUnit);
            dest.writeString(extraRate);
            dest.writeString(extraDiscountUnit);
            dest.writeString(minusAmount);
            dest.writeString(extraMinusAmount);
            dest.writeString(finalAmount);
            dest.writeString(memo);
            dest.writeString(date);
            dest.writeString(extra2Rate);
            dest.writeString(extra2DiscountUnit);
            dest.writeString(extra3Rate);
            dest.writeString(extra3DiscountUnit);
            dest.writeString(extra2MinusAmount);
            dest.writeString(extra3MinusAmount);
        }

        public DiscountHistoryRow(Parcel in) {
            id = in.readInt();
            // Reads back in exactly the order writeToParcel wrote.
            calcType = DiscountCalc.CalcType.valueOf(in.readString());
            principal = in.readString();
            taxRate = in.readString();
            rate = in.readString();
            discountUnit = in.readString();
            extraRate = in.readString();
            extraDiscountUnit = in.readString();
            minusAmount = in.readString();
            extraMinusAmount = in.readString();
            finalAmount = in.readString();
            memo = in.readString();
            date = in.readString();
            extra2Rate = in.readString();
            extra2DiscountUnit = in.readString();
            extra3Rate = in.readString();
            extra3DiscountUnit = in.readString();
            extra2MinusAmount = in.readString();
            extra3MinusAmount = in.readString();
        }

        /**
         * Android uses this to rebuild rows, or arrays of rows, read out of a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public DiscountHistoryRow createFromParcel(Parcel in) {
                return new DiscountHistoryRow(in);
            }

            @Override
            public DiscountHistoryRow[] newArray(int size) {
                return new DiscountHistoryRow[size];
            }
        };
    }

    /**
     * Loads the whole table while holding the DatabaseManager lock; if getDatabase returns null,
     * no query runs and the cache stays empty.
     */
    public DiscountHistoryTable(Context context) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null)
                return;

            if (rows == null) {
                rows = new ArrayList<DiscountHistoryRow>();
            } else {
                rows.clear();
            }

            // The column order here fixes the cursor indices read below, so both must change
            // together; "id DESC" puts the highest id first.
            Cursor c = db.query("DiscountHistory",
                    new String[] { "id", "calc_type", "principal", "tax_rate", "rate", "discount_unit",
                            "extra_rate", "extra_discount_unit", "minus_amount", "extra_minus_amount",
                            "final_amount", "memo", "date", "extra2_rate", "extra2_discount_unit", "extra3_rate",
                            "extra3_discount_unit", "extra2_minus_amount", "extra3_minus_amount" },
                    null, null, null, null, "id DESC");
            while (c.moveToNext()) {
                DiscountHistoryRow row = new DiscountHistoryRow();
                row.id = c.getInt(0);
                row.calcType = DiscountCalc.CalcType.valueOf(c.getString(1));
                row.principal = c.getString(2);
                row.taxRate = c.getString(3);
                row.rate = c.getString(4);
                row.discountUnit = c.getString(5);
                row.extraRate = c.getString(6);
                row.extraDiscountUnit = c.getString(7);
                row.minusAmount = c.getString(8);
                row.extraMinusAmount = c.getString(9);
                row.finalAmount = c.getString(10);
                row.memo = c.getString(11);
                row.date = c.getString(12);
                row.extra2Rate = c.getString(13);
                row.extra2DiscountUnit = c.getString(14);
                row.extra3Rate = c.getString(15);
                row.extra3DiscountUnit = c.getString(16);
                row.extra2MinusAmount = c.getString(17);
                row.extra3MinusAmount = c.getString(18);
                rows.add(row);
            }

            DatabaseManager.closeDatabase();

            c.close();
        }
    }

    public static DiscountHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new DiscountHistoryTable(context);
        }
        return instance;
    }

    public boolean deleteById(final Context context, int id) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            String whereClause = "id=" + id;
            // delete returns how many rows it removed; the cache is searched only when that is
            // positive, and true is returned only if the row was also cached.
            int ret = db.delete("DiscountHistory", whereClause, null);
            if (ret > 0) {
                for (DiscountHistoryRow row : rows) {
                    if (row.id == id) {
                        // Returning right after the removal ends the for-each loop before its
                        // iterator advances, which avoids a ConcurrentModificationException.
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
            // A null where clause removes every row; on an empty table ret is 0, so false is
            // returned and the cache is left as is.
            int ret = db.delete("DiscountHistory", null, null);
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
     * Answers from the cache when it holds rows; only an empty cache leads to a COUNT(id) query,
     * so a table whose rows were not loaded still reports its stored size.
     */
    public int getCount(Context context) {
        int count = rows.size();
        if (count == 0) {
            synchronized (DatabaseManager.getInstance(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor c = db.query("DiscountHistory",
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
     * Searches only the cache and returns the cached object itself, or null; edits to the result
     * change the cached row.
     */
    public DiscountHistoryRow findById(int id) {
        for (DiscountHistoryRow row : rows) {
            if (row.id == id) {
                return row;
            }
        }

        return null;
    }

    public int insert(Context context, DiscountHistoryRow row) {
        DatabaseManager database = DatabaseManager.getInstance(context);

        // A new row takes the next id after the highest stored one
        if (row.id == -1) {
            int nextId;
            synchronized (DatabaseManager.getInstance(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Reads the highest stored id, sorted descending with limit "0, 1" (offset 0, one
                // row): with ids 3 and 7 stored nextId is 7 and the row gets 8; an empty table
                // gives 0, so the first row gets 1.
                Cursor c = db.query("DiscountHistory", new String[] { "id" },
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
            ret = db.insert("DiscountHistory", null, values);
            DatabaseManager.closeDatabase();
        }

        // SQLiteDatabase.insert returns -1 on error, and the cache is then left unchanged.
        if (ret == -1) {
            return -1;
        }

        rows.add(0, row);
        // The row was just put at index 0, so a successful insert returns 0.
        return rows.indexOf(row);
    }

    /**
     * Keys each value by column name; id is included, so insert stores the chosen id and update
     * writes the same id back.
     */
    public ContentValues toContentValues(DiscountHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("calc_type", row.calcType.name());
        values.put("principal", row.principal);
        values.put("tax_rate", row.taxRate);
        values.put("rate", row.rate);
        values.put("discount_unit", row.discountUnit);
        values.put("extra_rate", row.extraRate);
        values.put("extra_discount_unit", row.extraDiscountUnit);
        values.put("minus_amount", row.minusAmount);
        values.put("extra_minus_amount", row.extraMinusAmount);
        values.put("final_amount", row.finalAmount);
        values.put("memo", row.memo);
        values.put("date", row.date);
        values.put("extra2_rate", row.extra2Rate);
        values.put("extra2_discount_unit", row.extra2DiscountUnit);
        values.put("extra3_rate", row.extra3Rate);
        values.put("extra3_discount_unit", row.extra3DiscountUnit);
        values.put("extra2_minus_amount", row.extra2MinusAmount);
        values.put("extra3_minus_amount", row.extra3MinusAmount);
        return values;
    }

    public int update(Context context, DiscountHistoryRow row) {
        synchronized (DatabaseManager.getInstance(context)) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            ContentValues values = toContentValues(row);
            String whereClause = "id=" + row.id;
            // update returns the number of rows changed; zero means no row has this id, and -1 is
            // returned without touching the cache.
            int ret = db.update("DiscountHistory", values, whereClause, null);
            boolean isSuccess = ret > 0;
            DatabaseManager.closeDatabase();

            if (!isSuccess)
                return -1;
        }

        // Replaces the cached row with this id by the passed object; if none matches and the
        // object is not already in the list, indexOf returns -1 although the database row was
        // updated.
        for (int i = 0; i < rows.size(); i++) {
            DiscountHistoryRow dbRow = (DiscountHistoryRow) rows.get(i);
            if (dbRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }
        return rows.indexOf(row);
    }
}
