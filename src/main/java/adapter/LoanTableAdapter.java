/*
 * Renders precomputed LoanTableItem rows and calculates nothing itself. getCount returns the count
 * field rather than items.size(), and inflater must be set before the first getView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatia.calc.currency.R;

import java.util.ArrayList;

import settings.AppFormatUtil;

/**
 * The loan screen's repayment table: one row per month with its number, payment, principal repaid,
 * interest and remaining balance. The screen sets the fields and count, then notifies.
 */
public class LoanTableAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<LoanTableItem> items;
    /**
     * Kept apart from items.size(). A count above it makes getView throw
     * IndexOutOfBoundsException, and a smaller one hides the last rows.
     */
    public int count;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.layout_loan_table_item, parent, false);
        LoanTableItem item = items.get(position);
        // Read on each bind, so every money column uses the current decimal places and a settings
        // change shows on the next redraw.
        int digits = AppFormatUtil.getDecimalPlaces();
        ((TextView) view.findViewById(R.id.loan_no_textview)).setText(String.valueOf(item.number));
        ((TextView) view.findViewById(R.id.loan_payment_textview)).setText(AppFormatUtil.formatNumber(item.payment, digits, false));
        ((TextView) view.findViewById(R.id.loan_principal_textview)).setText(AppFormatUtil.formatNumber(item.principal, digits, false));
        ((TextView) view.findViewById(R.id.loan_interest_textview)).setText(AppFormatUtil.formatNumber(item.interest, digits, false));
        ((TextView) view.findViewById(R.id.loan_balance_textview)).setText(AppFormatUtil.formatNumber(item.balance, digits, false));
        return view;
    }
}
