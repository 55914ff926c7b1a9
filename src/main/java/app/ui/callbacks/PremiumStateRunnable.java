/*
 * Updates CheckPremiumActivity according to mode. Mode 0 confirms a restore, mode 1 redraws status
 * and history from activity fields, and any other mode clears the stored premium flag and starts a
 * new check. Mode 1 relies on isQueryDone, historyText and isAdFreePurchased having already been
 * set on the activity.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.Toast;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;
import com.bellatia.calc.currency.utils.Application;

import settings.AppFormatUtil;

public final class PremiumStateRunnable implements Runnable {
    public final CheckPremiumActivity activity;
    public final int mode;

    public PremiumStateRunnable(CheckPremiumActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText(activity, R.string.premium_restore_success_msg, Toast.LENGTH_LONG).show();
                activity.restoreButton.setVisibility(View.GONE);
                break;
            // Mode 1 refreshes the status text from the stored flag and shows the purchase record
            // once a query has ended. The restore button is only ever hidden here, never shown again.
            case 1:
                activity.checkProgressBar.setVisibility(View.GONE);
                // The status is the premium_version string, a colon, and the state; with the
                // premium flag set it ends in ": Activated".
                activity.statusTextView.setText(activity.getString(R.string.premium_version) + ": "
                        + (AppFormatUtil.isPremium(activity) ? "Activated" : "Not activated"));
                activity.msgTextView.setText(activity.historyText);
                activity.msgLayout.setVisibility(activity.isQueryDone ? View.VISIBLE : View.GONE);
                if (activity.isAdFreePurchased) {
                    activity.restoreButton.setVisibility(View.GONE);
                }
                break;
            default:
                // removes the stored premium state
                AppFormatUtil.setPremium(activity.getApplicationContext(), false);
                Toast.makeText(activity.getApplicationContext(), "Premium version has been deleted.", Toast.LENGTH_SHORT).show();
                // The shared static flag is set before startCheck, so it is already true when the
                // new check begins.
                Application.premiumStateChanged = true;
                activity.startCheck();
                break;
        }
    }
}
