package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellatia.libjee.utils.DateTime;

/**
 * Database table of saved salary calculations: the salary type (1 annual, 2 monthly) and the four
 * inputs as typed; the results are not stored.
 */
public class SalaryHistoryTable extends IdRowTable<SalaryHistoryTable.SalaryHistoryRow> {

    private static SalaryHistoryTable instance;

    public SalaryHistoryTable(Context context) {
        super(context, "SalaryHistory", new String[] { "id", "type", "salary_amount", "dependent_family_no",
                "under_20_children_no", "non_taxable_amount", "memo", "date" });
    }

    /**
     * Builds the shared instance on the first call. Later calls return that same instance,
     * whatever context they pass.
     */
    public static SalaryHistoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new SalaryHistoryTable(context);
        }
        return instance;
    }

    @Override
    protected SalaryHistoryRow read(Cursor c) {
        SalaryHistoryRow row = new SalaryHistoryRow();
        row.id = c.getInt(0);
        row.type = c.getInt(1);
        row.salaryAmount = c.getString(2);
        row.dependentFamilyNo = c.getString(3);
        row.under20ChildrenNo = c.getString(4);
        row.nonTaxableAmount = c.getString(5);
        row.memo = c.getString(6);
        row.date = c.getString(7);
        return row;
    }

    @Override
    protected ContentValues values(SalaryHistoryRow row) {
        return toContentValues(row);
    }

    /** A new row is dated now. */
    @Override
    protected void stamp(SalaryHistoryRow row) {
        row.date = new DateTime().toString();
    }

    /**
     * The keys must match the eight SalaryHistory column names that the loader reads.
     */
    public static ContentValues toContentValues(SalaryHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("type", row.type);
        values.put("salary_amount", row.salaryAmount);
        values.put("dependent_family_no", row.dependentFamilyNo);
        values.put("under_20_children_no", row.under20ChildrenNo);
        values.put("non_taxable_amount", row.nonTaxableAmount);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    // DTO
    public static class SalaryHistoryRow extends IdRowTable.Row {

        /** 1 annual, 2 monthly: the salary type spinner's position plus 1. */
        public int type;
        public String salaryAmount;
        public String dependentFamilyNo;
        public String under20ChildrenNo;
        public String nonTaxableAmount;
        public String memo;
        public String date;
    } // SalaryHistoryRow

}
