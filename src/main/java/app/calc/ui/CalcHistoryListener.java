package app.calc.ui;

import com.bellatia.calc.currency.db.CalcHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;

/**
 * Events of a history pane's list, chosen by mode. Mode 21 (AltCalcHistoryFragment): a row deleted
 * from the list may leave it empty, so the pane refreshes.
 */
public final class CalcHistoryListener implements CalcHistoryAdapter.CalcHistoryListener {
    public final Object owner;
    public final int mode;

    public CalcHistoryListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onItemClick(CalcHistoryTable.CalcHistoryRow item) {
        // Only the calculator's own pane lists CalcHistory rows; the other panes get no taps.
    }

    @Override
    public void onDeleteClick() {
        switch (mode) {
            case 21:
                ((BaseFragment2) owner).refresh();
                break;
        }
    }
}
