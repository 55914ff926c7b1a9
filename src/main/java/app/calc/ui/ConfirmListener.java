/*
 * Answers confirm dialogs for several screens; the mode decides which callback acts and how owner
 * and captured are cast. A listener built with a given mode must get the matching owner and
 * captured types, or the cast throws ClassCastException. onPositive handles the delete-all modes:
 * it deletes through the captured table using the owner's application context, then has the owner
 * refresh. onItem handles only mode 1. Any mode not listed does nothing in either callback.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.db.DiscountHistoryTable;
import com.bellatia.calc.currency.db.FuelHistoryTable;
import com.bellatia.calc.currency.db.HealthHistoryTable;
import com.bellatia.calc.currency.db.InterestHistoryTable;
import com.bellatia.calc.currency.db.LoanHistoryTable;
import com.bellatia.calc.currency.db.SalaryHistoryTable;
import com.bellatia.calc.currency.db.TimeHistoryTable;
import com.bellatia.calc.currency.db.TipHistoryTable;

import base.BaseFragment2;
import dialog.DialogUtils;

/**
 * Answer of a confirm dialog, chosen by mode; captured is what the dialog was about. Mode 12
 * (TimeHistoryFragment): delete all time history rows of the captured table, then refresh the
 * pane. Modes 2 (DiscountHistoryFragment), 3 (TipHistoryFragment), 8
 * (SalaryHistoryFragment) and 15 (HealthHistoryFragment): the same for their tables. Modes 6
 * (LoanHistoryFragment), 9 (InterestHistoryFragment) and 16 (FuelHistoryFragment): the same for theirs. Mode 1
 * (DdayEditFragment): the D-day type picked from the captured type names.
 */
public final class ConfirmListener implements DialogUtils.OnAlertResultListener {
    /**
     * The screen, cast to BaseFragment2 for the delete modes and to DdayEditFragment for mode 1.
     */
    public final Object owner;
    /**
     * A history table for the delete modes, and the String array of type names for mode 1.
     */
    public final Object captured;
    public final int mode;

    public ConfirmListener(Object owner, Object captured, int mode) {
        this.owner = owner;
        this.captured = captured;
        this.mode = mode;
    }

    @Override
    public void onPositive() {
        // In every delete mode, deleteAll runs before refresh, so the refreshed list no longer
        // shows the rows. Mode numbers here are separate from onItem's, so mode 1 does nothing on
        // OK.
        switch (mode) {
            case 12:
                ((TimeHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 2:
                ((DiscountHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 3:
                ((TipHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 8:
                ((SalaryHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 15:
                ((HealthHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 6:
                ((LoanHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 9:
                ((InterestHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
            case 16:
                ((FuelHistoryTable) captured).deleteAll(((BaseFragment2) owner).appContext);
                ((BaseFragment2) owner).refresh();
                break;
        }
    }

    @Override
    public void onItem(int which) {
        // Only mode 1 reacts to a list pick. which indexes both the stored day type and the
        // captured names, e.g. which 2 stores dayType 2 and shows names[2].
        switch (mode) {
            case 1: {
                DdayEditFragment fragment = (DdayEditFragment) owner;
                fragment.dday.dayType = which;
                fragment.typeEdit.setText(((String[]) captured)[which]);
                // The pick is written to the table at once, not when the editor closes.
                DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
                fragment.ddayChanged = true;
                break;
            }
        }
    }
}
