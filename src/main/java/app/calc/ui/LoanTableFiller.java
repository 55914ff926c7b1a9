/*
 * Copies a loan schedule, held in four parallel arrays of payment, principal, interest and
 * balance, into the loan screen's table adapter, replacing its rows; fill needs the fragment's
 * scheduleAdapter to exist.
 */
package app.calc.ui;

import java.util.ArrayList;

import adapter.LoanTableAdapter;
import adapter.LoanTableItem;

/**
 * Fills the loan screen's repayment table: fill() puts one row per month of the schedule into the
 * screen's table adapter, numbered from 1.
 */
public final class LoanTableFiller {
    public final LoanFragment fragment;
    public final double[] payments;
    public final double[] principals;
    public final double[] interests;
    public final double[] balances;

    public LoanTableFiller(LoanFragment fragment, double[] payments, double[] principals, double[] interests, double[] balances) {
        this.fragment = fragment;
        this.payments = payments;
        this.principals = principals;
        this.interests = interests;
        this.balances = balances;
    }

    public final void fill() {
        LoanTableAdapter adapter = fragment.scheduleAdapter;
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }
        adapter.items.clear();
        // The loop length comes from payments, so the other three arrays must each be at least as
        // long; index 0 becomes row 1.
        for (int i = 0; i < payments.length; i++) {
            adapter.items.add(new LoanTableItem(i + 1, payments[i], principals[i], interests[i], balances[i]));
        }
        // The adapter's count is kept equal to the rebuilt list.
        adapter.count = adapter.items.size();
        adapter.notifyDataSetChanged();
    }
}
