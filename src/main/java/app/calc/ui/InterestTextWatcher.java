package app.calc.ui;

import android.text.Editable;

import app.text.AfterTextWatcher;
import settings.AppFormatUtil;

/**
 * Saves an interest input as it is typed, in the slot the screen restores it from. Mode 0 amount, 1
 * initial deposit (amount2), 2 monthly deposit, 3 period, 4 rate, 5 tax rate (the free tax field).
 */
public final class InterestTextWatcher implements AfterTextWatcher {
    /** The slot of AppFormatUtil.saveInterestInput's values for each mode. */
    private static final int[] SLOTS = {0, 5, 7, 1, 2, 3};

    public final InterestFragment fragment;
    public final int mode;

    public InterestTextWatcher(InterestFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text;
        switch (mode) {
            case 0:
                text = fragment.depositEditText.inputText;
                break;
            case 1:
                text = fragment.initialDepositEditText.inputText;
                break;
            case 2:
                text = fragment.monthlyDepositEditText.inputText;
                break;
            case 3:
                text = fragment.periodEditText.inputText;
                break;
            case 4:
                text = fragment.interestRateEditText.inputText;
                break;
            default:
                text = fragment.taxRateEditText.inputText;
                break;
        }
        if (fragment.appContext != null) {
            String[] values = new String[9];
            values[SLOTS[mode]] = text;
            AppFormatUtil.saveInterestInput(fragment.appContext, 0, 0, 0, values);
        }
    }
}
