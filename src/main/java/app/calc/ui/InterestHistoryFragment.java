/*
 * Interest history pane for adapter kind 9: HistoryPaneFragment calls count() to choose between
 * list and empty text, sets rowListener() on the adapter and passes deleteAllListener() to the
 * delete-all confirmation.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.InterestHistoryTable;

import adapter.CalcHistoryAdapter;
import dialog.DialogUtils;

/** The interest screen's history pane: the saved InterestHistory rows. */
public class InterestHistoryFragment extends HistoryPaneFragment {

    public InterestHistoryFragment() {
        // The same 9 is also given to the row listener and to ConfirmListener below.
        super(9);
    }

    @Override
    protected int count() {
        return InterestHistoryTable.getInstance(appContext).count(appContext);
    }

    @Override
    protected CalcHistoryAdapter.CalcHistoryListener rowListener() {
        return new CalcHistoryListener(this, 9);
    }

    @Override
    protected DialogUtils.OnAlertResultListener deleteAllListener() {
        return new ConfirmListener(this, InterestHistoryTable.getInstance(appContext), 9);
    }
}
