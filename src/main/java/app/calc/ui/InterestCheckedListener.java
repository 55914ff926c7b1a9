package app.calc.ui;

import android.view.View;
import android.widget.CompoundButton;

import settings.AppFormatUtil;

/**
 * The interest screen's two options. Mode 0: the initial deposit option shows or hides its field; 1:
 * the first month's deposit is left out. Each is saved as "1" or "0", and results on screen follow.
 */
public final class InterestCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final InterestFragment fragment;
    public final int mode;

    public InterestCheckedListener(InterestFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String flag = isChecked ? "1" : "0";
        if (mode == 0) {
            fragment.initialOptionEnabled = isChecked;
            fragment.initialOptionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            AppFormatUtil.saveInterestInput(fragment.appContext, 0, 0, 0, null, null, null, null, null, null, flag, null, null);
        } else {
            fragment.ignoreFirstMonthEnabled = isChecked;
            AppFormatUtil.saveInterestInput(fragment.appContext, 0, 0, 0, null, null, null, null, flag, null, null, null, null);
        }
        // While the keypad is hidden the results are on screen; they are computed again, unsaved.
        if (fragment.keypadView != null && !fragment.keypadView.isShown()) {
            fragment.calcInterest(false, false);
        }
    }
}
