/*
 * Fits FuelHistoryTable into HistoryPaneFragment: the row count, a KeypadActionListener for row
 * taps and a ConfirmListener for delete-all all use kind 16, the same number given to the super
 * constructor.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.FuelHistoryTable;

import adapter.CalcHistoryAdapter;
import dialog.DialogUtils;

/** The fuel screen's history pane: the saved FuelHistory rows. */
public class FuelHistoryFragment extends HistoryPaneFragment {

    public FuelHistoryFragment() {
        super(16);
    }

    @Override
    protected int count() {
        return FuelHistoryTable.getFuelHistoryTable(appContext).count(appContext);
    }

    @Override
    protected CalcHistoryAdapter.CalcHistoryListener rowListener() {
        return new KeypadActionListener(this, 16);
    }

    @Override
    protected DialogUtils.OnAlertResultListener deleteAllListener() {
        return new ConfirmListener(this, FuelHistoryTable.getFuelHistoryTable(appContext), 16);
    }
}
