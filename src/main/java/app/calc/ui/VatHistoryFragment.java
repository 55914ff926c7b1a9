/*
 * Builds the VAT history pane from parts that are not the pane itself: a KeypadActionListener
 * built with this pane for row taps, and an anonymous listener that clears VatHistoryTable and
 * reloads on a confirmed delete-all.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.VatHistoryTable;

import adapter.CalcHistoryAdapter;
import dialog.DialogUtils;

/**
 * The VAT screen's history pane: the saved VatHistory rows, counted as the list holds them.
 */
public class VatHistoryFragment extends HistoryPaneFragment {

    public VatHistoryFragment() {
        super(4);
    }

    @Override
    protected int count() {
        // Counts the adapter's current list at call time, not the table.
        return historyAdapter.getCount();
    }

    @Override
    protected CalcHistoryAdapter.CalcHistoryListener rowListener() {
        return new KeypadActionListener(this, 4);
    }

    @Override
    protected DialogUtils.OnAlertResultListener deleteAllListener() {
        // A new listener is made on each call, and only onConfirm is overridden, so the other
        // buttons keep the interface defaults.
        return new DialogUtils.OnAlertResultListener() {
            @Override
            public void onConfirm() {
                VatHistoryTable.getInstance(appContext).deleteAll(appContext);
                refresh();
            }
        };
    }
}
