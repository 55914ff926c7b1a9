/*
 * Health history pane for adapter kind 15: HistoryPaneFragment uses count() to choose between list
 * and empty text, sets rowListener() on the adapter, and hands deleteAllListener() to the
 * confirmation dialog.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.HealthHistoryTable;

import adapter.CalcHistoryAdapter;
import dialog.DialogUtils;

/** The health screen's history pane: the saved HealthHistory rows. */
public class HealthHistoryFragment extends HistoryPaneFragment {

    public HealthHistoryFragment() {
        super(15);
    }

    @Override
    protected int count() {
        return HealthHistoryTable.getInstance(appContext).getCount(appContext);
    }

    @Override
    protected CalcHistoryAdapter.CalcHistoryListener rowListener() {
        // With mode 15 a deleted row refreshes this pane; a tapped row does nothing.
        return new KeypadActionListener(this, 15);
    }

    @Override
    protected DialogUtils.OnAlertResultListener deleteAllListener() {
        return new ConfirmListener(this, HealthHistoryTable.getInstance(appContext), 15);
    }
}
