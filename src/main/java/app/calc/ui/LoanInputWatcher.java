package app.calc.ui;

import android.text.Editable;

import app.text.AfterTextWatcher;
import settings.AppFormatUtil;

/**
 * Saves a loan input as it is typed, in the slot the screen restores it from. Mode 0 principal, 1
 * period, 2 interest rate, 3 grace (interest-only) period.
 */
public final class LoanInputWatcher implements AfterTextWatcher {
    /** The slot of AppFormatUtil.saveLastLoanInputs's values for each mode. */
    private static final int[] SLOTS = {1, 2, 3, 0};

    public final LoanFragment fragment;
    public final int mode;

    public LoanInputWatcher(LoanFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text;
        switch (mode) {
            case 0:
                text = fragment.principalEdit.inputText;
                break;
            case 1:
                text = fragment.periodEdit.inputText;
                break;
            case 2:
                text = fragment.interestRateEdit.inputText;
                break;
            default:
                text = fragment.interestOnlyPeriodEdit.inputText;
                break;
        }
        if (fragment.appContext != null) {
            String[] values = new String[6];
            values[SLOTS[mode]] = text;
            AppFormatUtil.saveLastLoanInputs(fragment.appContext, 0, values);
        }
    }
}
