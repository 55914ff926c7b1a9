package app.calc.ui;

import com.bellatia.calc.currency.db.CalcHistoryTable;

import adapter.CalcHistoryAdapter;
import base.BaseFragment2;
import input.KeypadListener;

/**
 * A screen's keypad listener or a history pane's list listener. Keypad, mode 14 salary, 18 tip, 9
 * interest: done calculates and saves, tint re-tints the keypad, close is the screen's to handle.
 * List, mode 3 discount, 4 VAT, 5 tip, 15 health, 16 fuel: a deleted row refreshes the pane.
 */
public final class KeypadActionListener implements KeypadListener, CalcHistoryAdapter.CalcHistoryListener {
    public final Object owner;
    public final int mode;

    public KeypadActionListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onKeypadDone() {
        switch (mode) {
            case 14:
                ((SalaryFragment) owner).onKeypadDone();
                break;
            case 18:
                ((TipFragment) owner).onKeypadDone();
                break;
            case 9:
                ((InterestFragment) owner).onKeypadDone();
                break;
        }
    }

    @Override
    public final void onKeypadTint() {
        switch (mode) {
            case 14:
                ((SalaryFragment) owner).onKeypadTint();
                break;
            case 18:
                ((TipFragment) owner).onKeypadTint();
                break;
            case 9:
                ((InterestFragment) owner).onKeypadTint();
                break;
        }
    }

    @Override
    public final void onKeypadClose() {
        switch (mode) {
            case 14:
                ((SalaryFragment) owner).onKeypadClose();
                break;
            case 18:
                ((TipFragment) owner).onKeypadClose();
                break;
            case 9:
                ((InterestFragment) owner).onKeypadClose();
                break;
        }
    }

    @Override
    public final void onItemClick(CalcHistoryTable.CalcHistoryRow item) {
        // Only the calculator's own pane lists CalcHistory rows; these panes get no taps.
    }

    @Override
    public final void onDeleteClick() {
        switch (mode) {
            case 3:
            case 4:
            case 5:
            case 15:
            case 16:
                // Deleting one row may leave the history empty, so the pane recomputes its views.
                ((BaseFragment2) owner).refresh();
                break;
        }
    }
}
