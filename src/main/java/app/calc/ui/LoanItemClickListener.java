package app.calc.ui;

import android.view.View;
import android.widget.AdapterView;

import dialog.DialogUtils;

/**
 * Taps on the loan screen's list: the inputs header (portrait) and the repayment table rows. A tap
 * changes nothing; it is logged like the screen's other steps.
 */
public final class LoanItemClickListener implements AdapterView.OnItemClickListener {
    public final LoanFragment fragment;

    public LoanItemClickListener(LoanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogUtils.log("table row tapped: " + position, "LoanFragment");
    }
}
