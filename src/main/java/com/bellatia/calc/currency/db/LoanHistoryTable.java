/*
 * Caches the LoanHistory SQLite table as a newest-first list of LoanHistoryRow objects and keeps
 * that list in step with the database on insert, update and delete. The shared instance reads the
 * table once, when it is first created. After that, getRows, findById and count answer from the
 * list, and count queries COUNT(id) only when the list is empty. Database steps synchronize on the
 * DatabaseManager instance and get the database from DatabaseManager.getDatabase. Unlike the
 * interest history, rows are stored exactly as given, with no fields swapped.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.calc.ui.main.finance.tools.LoanCalculator;
import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;

public class LoanHistoryTable {

    /**
     * Raw list of LoanHistoryRow, newest first. The constructor fills it, and insert, update and
     * the delete methods keep it matching the table.
     */
    private ArrayList rows = new ArrayList();

    private static LoanHistoryTable instance;
    /**
     * The instance is built on the first call with that call's context and reused afterwards, so
     * the table is read from the database only at that first call.
     */
    public static LoanHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new LoanHistoryTable(context);
        }
        return instance;
    }

    /**
     * Holds one saved loan calculation: savingsType, grace period, principal, period and rate as
     * inputs, the computed payment and interest figures, and the memo, the date and the units the
     * periods were entered in. Numeric values are held as strings.
     */
    public static class LoanHistoryRow implements Parcelable {
        public int id;
        public LoanCalculator.SavingsType savingsType;
        public String gracePeriod;
        public String principal;
        public String period;
        public String intRate;
        public String monthlyPayment;
        public String totalPayment;
        public String monthlyInterest;
        public String totalInterest;
        public String memo;
        public String date;
        /** "m" or "y": the unit the period was entered in (period itself is in months). */
        public String periodUnit;
        /** "m" or "y": the unit the grace period was entered in. */
        public String gracePeriodUnit;

        /**
         * An id of -1 makes insert assign the next id and stamp the date.
         */
        public LoanHistoryRow() {
            id = -1; // means no id
        }

        /**
         * Copies every field into a new row. The return type is Object, so callers cast to
         * LoanHistoryRow. All fields are int, enum or String, so the copy is independent of the
         * original.
         */
        public Object clone() {
            LoanHistoryRow row = new LoanHistoryRow();
            row.id = this.id;
            row.savingsType = this.savingsType;
            row.gracePeriod = this.gracePeriod;
            row.principal  = this.principal;
            row.period  = this.period;
            row.intRate  = this.intRate;
            row.monthlyPayment = this.monthlyPayment;
            row.totalPayment = this.totalPayment;
            row.monthlyInterest = this.monthlyInterest;
            row.totalInterest = this.totalInterest;
            row.memo = this.memo;
            row.date = this.date;
            row.periodUnit = this.periodUnit;
            row.gracePeriodUnit = this.gracePeriodUnit;
            return row;
        }

        @Override
        public String toString() {
            // Leaves out periodUnit and gracePeriodUnit.
            return "[LoanHistory] "
                    + id + ", "
                    + savingsType + ", "
                    + gracePeriod + ", "
                    + principal + ", "
                    + period + ", "
                    + intRate + ", "
                    + monthlyPayment + ", "
                    + totalPayment + ", "
                    + monthlyInterest + ", "
                    + totalInterest + ", "
                    + memo + ", "
                    + date;
        }

        // Parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                // Builds the row through the Parcel constructor, which must read fields in
                // writeToParcel's order.
                return new LoanHistoryRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new LoanHistoryRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the parcel format and must match the Parcel constructor.
            // savingsType must be non-null because name() is called on it.
            dest.writeInt(id);
            dest.writeString(savingsType.name());
            dest.writeString(gracePeriod);
            dest.writeString(principal);
            dest.writeString(period);
            dest.writeString(intRate);
            dest.writeString(monthlyPayment);
            dest.writeString(totalPayment);
            dest.writeString(monthlyInterest);
            dest.writeString(totalInterest);
            dest.writeString(memo);
            dest.writeString(date);
            dest.writeString(periodUnit);
            dest.writeString(gracePeriodUnit);
        }

        public LoanHistoryRow(Parcel src) {
            id = src.readInt();
            // valueOf needs the exact constant name that writeToParcel wrote; any other name
            // throws IllegalArgumentException.
            savingsType = LoanCalculator.SavingsType.valueOf(src.readString());
            gracePeriod = src.readString();
            principal = src.readString();
            period = src.readString();
            intRate = src.readString();
            monthlyPayment = src.readString();
            totalPayment = src.readString();
            monthlyInterest = src.readString();
            totalInterest = src.readString();
            memo = src.readString();
            date = src.readString();
            periodUnit = src.readString();
            gracePeriodUnit = src.readString();
        }
    }

    /**
     * Reads the whole LoanHistory table into rows while holding the DatabaseManager lock, highest
     * id first. When getDatabase returns null, it returns early and rows stays empty.
     */
    public LoanHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getInstance(context);

        synchronized (manager) {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db == null) {
                return;
            }

            if (rows == null) {
                rows = new ArrayList();
            } else {
                rows.clear();
            }
            // The column order fixes the indexes read through the counter i below, so both must
            // change together.
            String[] columns = new String[]{"id", "savings_type", "grace_period", "principal", "period",
                    "int_rate", "monthly_payment", "total_payment", "monthly_interest", "total_interest",
                    "memo", "date", "period_unit", "grace_period_unit"};
            cursor = db.query("LoanHistory", columns, null, null, null, null, "id DESC");

            while (cursor.moveToNext()) {
                int i = 0;
                LoanHistoryRow row = new LoanHistoryRow();
                row.id = cursor.getInt(i++);
                // Stored savings_type names are turned back into constants through valueOf, so an
                // unknown name makes loading throw.
                row.savingsType = LoanCalculator.SavingsType.valueOf(cursor.getString(i++));
                row.gracePeriod = cursor.getString(i++);
                row.principal = cursor.getString(i++);
                row.period = cursor.getString(i++);
                row.intRate = cursor.getString(i++);
                row.monthlyPayment = cursor.getString(i++);
                row.totalPayment = cursor.getString(i++);
                row.monthlyInterest = cursor.getString(i++);
                row.totalInterest = cursor.getString(i++);
                row.memo = cursor.getString(i++);
                row.date = cursor.getString(i++);
                row.periodUnit = cursor.getString(i++);
                row.gracePeriodUnit = cursor.getString(i++);
                rows.add(row);
            }
            DatabaseManager.close();
            if (cursor != null) cursor.close();
        }
    }

    public boolean deleteById(Context context, int id) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // The int id is concatenated into the where clause. True is returned only when the
            // database deleted a row and a cached row with that id was also removed. The break
            // right after remove stops the for-each loop before it moves on.
            int ret = db.delete("LoanHistory", "id" + "=" + id, null);
            if (ret > 0) {
                for (LoanHistoryRow row : (ArrayList<LoanHistoryRow>) rows) {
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

    public boolean deleteAll(Context context) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // A null where clause removes every row. The cache is cleared and true returned only
            // if something was deleted.
            int ret = db.delete("LoanHistory", null, null);
            if (ret > 0) {
                result = true;
                rows.clear();
            }

            DatabaseManager.close();
        }
        return result;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the cache.
     */
    public ArrayList getRows() {
        return rows;
    }

    /**
     * Searches only the cache and returns null when no cached row has the id.
     */
    public LoanHistoryRow findById(int id) {
        for (LoanHistoryRow row : (ArrayList<LoanHistoryRow>) rows) {
            if (row.id == id)
                return row;
        }
        return null;
    }

    /**
     * Uses the cache size and queries COUNT(id) only when the cache is empty.
     */
    public int count(Context context) {
        int count = 0;

        count = rows.size();
        if (count == 0) {
            DatabaseManager manager = DatabaseManager.getInstance(context);
            synchronized (manager) {
                Cursor cursor = null;
                SQLiteDatabase db = DatabaseManager.getDatabase();
                String [] columns = new String[] {"COUNT(id)"};
                cursor = db.query("LoanHistory", columns, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                DatabaseManager.close();
                if (cursor != null) cursor.close();
            }
        }
        return count;
    }

    // return index of the list
    public int insert(Context context, LoanHistoryRow row) {
        // A row with id -1 gets the highest stored id plus one, found by ordering by id descending
        // with limit "0, 1". Stored ids 2 and 9 give 10, and an empty table gives 1. Its date is
        // set now; rows that come with their own id keep their date.
        DatabaseManager manager = DatabaseManager.getInstance(context);

        if (row.id == -1) { // 새로운 ID
            synchronized (DatabaseManager.getInstance(context)) {
                Cursor cursor = null;
                int currId = 0;
                SQLiteDatabase db = DatabaseManager.getDatabase();
                String [] columns = new String[] {"id"};
                cursor = db.query("LoanHistory", columns, null, null, null, null, "id desc", "0, 1");
                if (cursor.moveToFirst())
                    currId = cursor.getInt(0);
                DatabaseManager.close();
                if (cursor != null) cursor.close();

                row.id = currId + 1;
                row.date = new DateTime().toString();
            }
        }

        long ret;
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            ret = db.insert("LoanHistory", null, toContentValues(row));
            DatabaseManager.close();
        }

        // When insert returns -1 (an error), the cache stays unchanged. Otherwise the row is put
        // first, and indexOf, which compares by identity here, returns 0.
        if (ret == -1)
            return -1;
        else {
            rows.add(0, row);
            return rows.indexOf(row);
        }
    }

    /**
     * Maps each field to its column, including id, for both insert and update.
     */
    public ContentValues toContentValues(LoanHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("savings_type", row.savingsType.name());
        values.put("grace_period", row.gracePeriod);
        values.put("principal", row.principal);
        values.put("period", row.period);
        values.put("int_rate", row.intRate);
        values.put("monthly_payment", row.monthlyPayment);
        values.put("total_payment", row.totalPayment);
        values.put("monthly_interest", row.monthlyInterest);
        values.put("total_interest", row.totalInterest);
        values.put("memo", row.memo);
        values.put("date", row.date);
        values.put("period_unit", row.periodUnit);
        values.put("grace_period_unit", row.gracePeriodUnit);
        return values;
    }

    // return index of the list
    public int update(Context context, LoanHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean updated;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // Writes the row as given, matched by its id concatenated into the where clause.
            updated = db.update("LoanHistory", toContentValues(row), "id = " + row.id, null) > 0;
            DatabaseManager.close();
        }

        if (!updated) {
            return -1;
        } else {
            // Swaps in the caller's row for the cached row with the same id. If no cached row has
            // that id, nothing changes and indexOf returns -1 even though the database was
            // updated.
            for (int i = 0; i < rows.size(); i++) {
                LoanHistoryRow currentRow = (LoanHistoryRow) rows.get(i);
                if (currentRow.id == row.id) {
                    rows.set(i, row);
                    break;
                }
            }
            return rows.indexOf(row);
        }
    }
}
