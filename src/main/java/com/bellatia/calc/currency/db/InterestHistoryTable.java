/*
 * Caches the InterestHistory SQLite table as a newest-first list of InterestHistoryRow objects and
 * keeps that list in step with the database on insert, update and delete. The single shared
 * instance loads the rows when it is first created. After that, getRows, findById and count answer
 * from the list, and count runs a COUNT query only when the list is empty. Database steps
 * synchronize on the DatabaseManager instance and get the database from
 * DatabaseManager.getDatabase. For installment savings with CalcType.DEPOSIT, normalizeRow swaps
 * amount and amount2 between the list's form and the stored form, both when rows are read and when
 * they are written.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.calc.ui.main.finance.tools.InterestCalculator;
import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;

public class InterestHistoryTable {

    /**
     * Raw list of InterestHistoryRow, so readers cast. The constructor fills it highest id first,
     * insert puts new rows at the front, update replaces in place and the delete methods remove.
     */
    private ArrayList rows = new ArrayList();

    private static InterestHistoryTable instance;
    /**
     * The instance is built on the first call with that call's context and reused afterwards, so
     * later contexts are ignored and the table is read from the database only at that first call.
     */
    public static InterestHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new InterestHistoryTable(context);
        }
        return instance;
    }

    /**
     * Holds one saved interest calculation: its inputs (types, amounts, period, rates,
     * ignoreFirstMonth), its computed results, a memo, a date and the period unit. Numeric values
     * are held as strings, and the row can be passed between Android components as a Parcelable.
     */
    public static class InterestHistoryRow implements Parcelable {
        public int id;
        public InterestCalculator.SavingsType savingsType;
        public InterestCalculator.InterestType interestType;
        public InterestCalculator.CalcType calcType;
        public String amount;
        public String amount2;
        public String period;
        public String intRate;
        public String taxRate;
        public Boolean ignoreFirstMonth;
        public String expectedDeposit;
        public String totalPrincipal;
        public String pretaxInterest;
        public String taxes;
        public String aftertaxInterest;
        public String totalSavings;
        public String apr;
        public String memo;
        public String date;
        public String monthlyDeposit;
        /** The unit the period was entered in. */
        public String periodUnit;

        /**
         * An id of -1 tells insert to allocate the next id and stamp the date.
         */
        public InterestHistoryRow() {
            id = -1; // means no id
        }

        /**
         * Copies field by field. Every field is an enum, String or Boolean, all immutable, so
         * changing the copy never touches the original. normalizeRow relies on this to swap
         * amounts without altering the caller's row.
         */
        public InterestHistoryRow clone() {
            InterestHistoryRow row = new InterestHistoryRow();
            row.id = this.id;
            row.savingsType = this.savingsType;
            row.interestType  = this.interestType;
            row.calcType  = this.calcType;
            row.amount  = this.amount;
            row.amount2  = this.amount2;
            row.period = this.period;
            row.intRate = this.intRate;
            row.taxRate = this.taxRate;
            row.ignoreFirstMonth = this.ignoreFirstMonth;
            row.expectedDeposit = this.expectedDeposit;
            row.totalPrincipal = this.totalPrincipal;
            row.pretaxInterest = this.pretaxInterest;
            row.taxes = this.taxes;
            row.aftertaxInterest = this.aftertaxInterest;
            row.totalSavings = this.totalSavings;
            row.apr = this.apr;
            row.memo = this.memo;
            row.date = this.date;
            row.monthlyDeposit = this.monthlyDeposit;
            row.periodUnit = this.periodUnit;
            return row;
        }

        @Override
        public String toString() {
            // Lists the fields in storage order but leaves out monthlyDeposit and periodUnit.
            return "[InterestHistory] "
                    + id + ", "
                    + savingsType + ", "
                    + interestType + ", "
                    + calcType + ", "
                    + amount + ", "
                    + period + ", "
                    + intRate + ", "
                    + taxRate + ", "
                    + ignoreFirstMonth + ", "
                    + amount2 + ", "
                    + expectedDeposit
                    + totalPrincipal + ", "
                    + pretaxInterest + ", "
                    + taxes
                    + aftertaxInterest + ", "
                    + totalSavings + ", "
                    + apr + ", "
                    + memo + ", "
                    + date;
        }

        // Parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                // Builds the row through the Parcel constructor below, which must read fields in
                // the order writeToParcel wrote them.
                return new InterestHistoryRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new InterestHistoryRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the parcel format and must match the Parcel constructor
            // exactly, because parcels carry no field names. The three enums must be non-null
            // because name() is called on them, and ignoreFirstMonth must be non-null because it
            // is unboxed. The flag travels as 1 or 0.
            dest.writeInt(id);
            dest.writeString(savingsType.name());
            dest.writeString(interestType.name());
            dest.writeString(calcType.name());
            dest.writeString(amount);
            dest.writeString(period);
            dest.writeString(intRate);
            dest.writeString(taxRate);
            dest.writeInt(ignoreFirstMonth ? 1 : 0);
            dest.writeString(amount2);
            dest.writeString(expectedDeposit);
            dest.writeString(totalPrincipal);
            dest.writeString(pretaxInterest);
            dest.writeString(taxes);
            dest.writeString(aftertaxInterest);
            dest.writeString(totalSavings);
            dest.writeString(apr);
            dest.writeString(memo);
            dest.writeString(date);
            dest.writeString(monthlyDeposit);
            dest.writeString(periodUnit);
        }

        public InterestHistoryRow(Parcel src) {
            id = src.readInt();
            // valueOf needs the exact constant name written by writeToParcel; any other name
            // throws IllegalArgumentException.
            savingsType = InterestCalculator.SavingsType.valueOf(src.readString());
            interestType = InterestCalculator.InterestType.valueOf(src.readString());
            calcType = InterestCalculator.CalcType.valueOf(src.readString());
            amount = src.readString();
            period = src.readString();
            intRate = src.readString();
            taxRate = src.readString();
            // Only 1 reads back as true, matching the 1 or 0 written above.
            ignoreFirstMonth = src.readInt() == 1;
            amount2 = src.readString();
            expectedDeposit = src.readString();
            totalPrincipal = src.readString();
            pretaxInterest = src.readString();
            taxes = src.readString();
            aftertaxInterest = src.readString();
            totalSavings = src.readString();
            apr = src.readString();
            memo = src.readString();
            date = src.readString();
            monthlyDeposit = src.readString();
            periodUnit = src.readString();
        }
    }

    /**
     * Loads the whole InterestHistory table into rows while holding the DatabaseManager lock. If
     * getDatabase returns null, nothing is loaded and rows stays empty, so count will later fall
     * back to its COUNT query.
     */
    public InterestHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getInstance(context);

        synchronized (manager) {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.getDatabase();

            if (db != null) {
                if (rows == null) {
                    rows = new ArrayList();
                } else {
                    rows.clear();
                }
                // The column order fixes the cursor indexes read below through the running counter
                // i, so adding or reordering a column means changing both lists together.
                String[] columns = new String[]{"id", "savings_type", "interest_type", "calc_type", "amount",
                        "period", "int_rate", "tax_rate", "ignore_first_month", "amount2",
                        "expected_deposit", "total_principal", "pretax_interest", "taxes", "aftertax_interest", "total_savings",
                        "apr", "memo", "date", "monthly_deposit", "period_unit"};
                // Descending id puts the newest entry first, the same position insert uses for new
                // rows.
                cursor = db.query("InterestHistory", columns, null, null, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    int i = 0;
                    InterestHistoryRow row = new InterestHistoryRow();
                    row.id = cursor.getInt(i++);
                    // Stored enum names are turned back into constants with valueOf, so a stored
                    // name that no longer matches a constant makes loading throw.
                    row.savingsType = InterestCalculator.SavingsType.valueOf(cursor.getString(i++));
                    row.interestType = InterestCalculator.InterestType.valueOf(cursor.getString(i++));
                    row.calcType = InterestCalculator.CalcType.valueOf(cursor.getString(i++));
                    row.amount = cursor.getString(i++);
                    row.period = cursor.getString(i++);
                    row.intRate = cursor.getString(i++);
                    row.taxRate = cursor.getString(i++);
                    // The flag is stored as an integer, and only 1 means true.
                    row.ignoreFirstMonth = cursor.getInt(i++) == 1;
                    row.amount2 = cursor.getString(i++);
                    row.expectedDeposit = cursor.getString(i++);
                    row.totalPrincipal = cursor.getString(i++);
                    row.pretaxInterest = cursor.getString(i++);
                    row.taxes = cursor.getString(i++);
                    row.aftertaxInterest = cursor.getString(i++);
                    row.totalSavings = cursor.getString(i++);
                    row.apr = cursor.getString(i++);
                    row.memo = cursor.getString(i++);
                    row.date = cursor.getString(i++);
                    row.monthlyDeposit = cursor.getString(i++);
                    row.periodUnit = cursor.getString(i++);
                    InterestHistoryRow normalizedRow = normalizeRow(row); // 박금 + 적금일 경우 amount 와 amount2 를 swap 해서 불러온다.
                    rows.add(normalizedRow);
                }

                DatabaseManager.close();
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Returns a swapped copy for INSTALLMENT_SAVINGS with CalcType.DEPOSIT and an unswapped copy
     * otherwise; the argument itself is never modified. Swapping twice restores the original, so
     * the same call turns list form into stored form and stored form back into list form. For
     * example, amount "100" with amount2 "5" is stored as amount "5" with amount2 "100", and reads
     * back as amount "100" with amount2 "5".
     */
    private InterestHistoryRow normalizeRow(InterestHistoryRow row) {
        InterestHistoryRow normalizedRow = row.clone();
        if (row.savingsType == InterestCalculator.SavingsType.INSTALLMENT_SAVINGS
                && row.calcType == InterestCalculator.CalcType.DEPOSIT) {
            String tempAmount = normalizedRow.amount;
            normalizedRow.amount = normalizedRow.amount2;
            normalizedRow.amount2 = tempAmount;
        }
        return normalizedRow;
    }

    public boolean deleteById(Context context, int id) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean result = false;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // The int id is concatenated into the where clause, giving id=<number>. True is
            // returned only when the database deleted a row and a cached row with that id was also
            // found and removed. The break right after remove stops the for-each loop before it
            // moves on over the changed list.
            int ret = db.delete("InterestHistory", "id" + "=" + id, null);
            if (ret > 0) {
                for (InterestHistoryRow row : (ArrayList<InterestHistoryRow>) rows) {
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
            // A null where clause deletes every row. The cache is cleared and true returned only
            // when at least one row was deleted, so an already empty table returns false.
            int ret = db.delete("InterestHistory", null, null);
            if (ret > 0) {
                result = true;
                rows.clear();
            }

            DatabaseManager.close();
        }
        return result;
    }

    /**
     * Returns the live cached list, not a copy. Callers therefore see later inserts and deletes,
     * and any change they make alters the cache.
     */
    public ArrayList getRows() {
        return rows;
    }

    /**
     * Searches only the cache, in linear order, and returns null when no cached row has that id;
     * the database is not consulted.
     */
    public InterestHistoryRow findById(int id) {
        for (InterestHistoryRow row : (ArrayList<InterestHistoryRow>) rows) {
            if (row.id == id)
                return row;
        }
        return null;
    }

    /**
     * Answers from the cache when it holds rows. Only an empty cache triggers a COUNT(id) query,
     * which also covers a cache that was never filled.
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
                cursor = db.query("InterestHistory", columns, null, null, null, null, null, null);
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
    public int insert(Context context, InterestHistoryRow row) {
        // For a new row (id -1), takes the highest stored id and adds one. With ids 3, 7 and 5
        // stored the new id is 8, and with an empty table it is 1. The id and the date are written
        // into the caller's row.
        DatabaseManager manager = DatabaseManager.getInstance(context);

        if (row.id == -1) { // 새로운 ID
            synchronized (DatabaseManager.getInstance(context)) {
                Cursor cursor = null;
                int currId = 0;
                SQLiteDatabase db = DatabaseManager.getDatabase();
                String [] columns = new String[] { "id" };
                // Ordering by id descending with limit "0, 1" returns only the highest id.
                cursor = db.query("InterestHistory", columns, null, null, null, null, "id desc", "0, 1");
                if (cursor.moveToFirst()) {
                    currId = cursor.getInt(0);
                }
                DatabaseManager.close();
                if (cursor != null) cursor.close();

                row.id = currId + 1;
                // Only rows given a new id get a timestamp; a row inserted with its own id keeps
                // whatever date it carries.
                row.date = new DateTime().toString();
            }
        }

        InterestHistoryRow normalizedRow = normalizeRow(row); // 박금 + 적금일경우 amount와 amount2 의 데이터를 교환해서 넣어준다.

        long ret;
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // The database gets the swapped copy while the list below gets the caller's row
            // unchanged, which is the same form the constructor produces when it reads the row
            // back. SQLiteDatabase.insert returns -1 on error, and then the cache is left
            // untouched.
            ret = db.insert("InterestHistory", null, toContentValues(normalizedRow));
            DatabaseManager.close();
        }

        if (ret == -1)
            return -1;
        else {
            // The new row goes to the front to keep the newest-first order. Rows compare by
            // identity, so indexOf finds it at 0.
            rows.add(0, row);
            return rows.indexOf(row);
        }
    }

    /**
     * Reports whether a stored row has the same nine input values: the three types, amount,
     * amount2, period, both rates and ignoreFirstMonth. Results, memo and date are not compared.
     * The row is normalized first so that its amounts are compared in stored form.
     */
    public boolean exists(Context context, InterestHistoryRow row) {

        DatabaseManager manager = DatabaseManager.getInstance(context);

        synchronized (manager) {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            boolean result = false;
            int count = 0;

            InterestHistoryRow normalizedRow = normalizeRow(row); // 박금 + 적금일 경우 amount와 amount2 의 데이터를 교환해서 넣어준다.

            String [] columns = new String[] {"COUNT(id)"};
            String selection = "savings_type=? AND interest_type=? AND calc_type=?"
                    + " AND amount=? AND period=? AND int_rate=? AND tax_rate=? AND ignore_first_month=?"
                    + " AND amount2=?";
            // Arguments bind in the order of the ? placeholders, and the flag is sent as "1" or
            // "0" to match how it is stored.
            String [] selectionArgs = new String[] {
                    normalizedRow.savingsType.name(),
                    normalizedRow.interestType.name(),
                    normalizedRow.calcType.name(),
                    String.valueOf(normalizedRow.amount),
                    String.valueOf(normalizedRow.period),
                    String.valueOf(normalizedRow.intRate),
                    String.valueOf(normalizedRow.taxRate),
                    normalizedRow.ignoreFirstMonth ? "1" : "0",
                    String.valueOf(normalizedRow.amount2)
            };
            cursor = db.query("InterestHistory", columns, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                if (count > 0)
                    result = true;
            }

            DatabaseManager.close();
            if (cursor != null) cursor.close();

            return result;
        }
    }

    /**
     * Maps each field to its column for both insert and update, including id, so an update also
     * rewrites id with its own value. The three enums must be non-null because name() is called on
     * them.
     */
    public ContentValues toContentValues(InterestHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("savings_type", row.savingsType.name());
        values.put("interest_type", row.interestType.name());
        values.put("calc_type", row.calcType.name());
        values.put("amount", row.amount);
        values.put("period", row.period);
        values.put("int_rate", row.intRate);
        values.put("tax_rate", row.taxRate);
        values.put("ignore_first_month", row.ignoreFirstMonth ? 1 : 0);
        values.put("amount2", row.amount2);
        values.put("expected_deposit", row.expectedDeposit);
        values.put("total_principal", row.totalPrincipal);
        values.put("pretax_interest", row.pretaxInterest);
        values.put("taxes", row.taxes);
        values.put("aftertax_interest", row.aftertaxInterest);
        values.put("total_savings", row.totalSavings);
        values.put("apr", row.apr);
        values.put("memo", row.memo);
        values.put("date", row.date);
        values.put("monthly_deposit", row.monthlyDeposit);
        values.put("period_unit", row.periodUnit);
        return values;
    }

    // return index of the list
    public int update(Context context, InterestHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        boolean updated;

        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            // Writes the stored form through normalizeRow, matching the row by id concatenated
            // into the where clause as in deleteById.
            updated = db.update("InterestHistory", toContentValues(normalizeRow(row)), "id = " + row.id, null) > 0;
            DatabaseManager.close();
        }

        if (!updated) {
            return -1;
        } else {
            // Replaces the cached row that has the same id with the caller's row. If no cached row
            // has that id, nothing is replaced and indexOf returns -1 even though the database row
            // was updated.
            for (int i = 0; i < rows.size(); i++) {
                InterestHistoryRow currentRow = (InterestHistoryRow) rows.get(i);
                if (currentRow.id == row.id) {
                    rows.set(i, row);
                    break;
                }
            }
            return rows.indexOf(row);
        }
    }
}
