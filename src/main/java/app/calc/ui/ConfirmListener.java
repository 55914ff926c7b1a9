package app.calc.ui;

import com.bellatia.calc.currency.db.TimeHistoryTable;

import base.BaseFragment2;
import dialog.DialogUtils;

/**
 * Answer of a confirm dialog, chosen by mode; captured is what the dialog was about. Mode 12
 * (AltCalcHistoryFragment): delete all time history rows of the captured table, then refresh the
 * pane.
 */
public final class ConfirmListener implements DialogUtils.OnAlertResultListener {
    public final Object owner;
    public final Object captured;
    public final int mode;

    public ConfirmListener(Object owner, Object captured, int mode) {
        this.owner = owner;
        this.captured = captured;
        this.mode = mode;
    }

    @Override
    public void onPositive() {
        switch (mode) {
            case 12:
                ((TimeHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
        }
    }
}
