package app.ui.callbacks;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;

/**
 * A Runnable chosen by mode. 13 (CheckPremiumActivity): a billing error ends the check, and its message is shown under the purchase record.
 */
public final class BillingErrorRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final String message;

    public BillingErrorRunnable(int mode, Object owner, String message) {
        this.mode = mode;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 13: {
                CheckPremiumActivity activity = (CheckPremiumActivity) owner;
                activity.msgLayout.setVisibility(View.VISIBLE);
                activity.msgTextView.append("\n" + message);
                activity.checkProgressBar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
