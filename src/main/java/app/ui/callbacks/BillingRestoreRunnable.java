/*
 * Reports the outcome of a premium restore attempt on one of two screens, chosen by mode. On
 * success it shows a long toast, stores the given Purchase through AppFormatUtil using the
 * application context, and finishes the screen. On failure it opens a confirm dialog whose extra
 * button is bound to a ClickAction or ActionCallback for that screen. Every field is set once in
 * the constructor and read only in run, so the object carries one result to wherever it is
 * executed.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;
import com.bellatia.calc.currency.ui.activity.MyIabActivity;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;

import app.actions.ClickAction;
import dialog.DialogUtils;
import v3.ActionCallback;
import settings.AppFormatUtil;

public final class BillingRestoreRunnable implements Runnable {
    public final boolean restored;
    public final BillingAdBaseActivity activity;
    public final Purchase billingResult;
    public final int mode;

    public BillingRestoreRunnable(BillingAdBaseActivity billingAdBaseActivity, boolean restored, Purchase billingResult, int mode) {
        this.mode = mode;
        this.activity = billingAdBaseActivity;
        this.restored = restored;
        this.billingResult = billingResult;
    }

    @Override
    public final void run() {
        // Mode 0 expects a CheckPremiumActivity and any other mode a MyIabActivity; a mismatched
        // pairing fails at the cast with a ClassCastException.
        switch (mode) {
            case 0: {
                CheckPremiumActivity checkPremiumActivity = (CheckPremiumActivity) activity;
                if (restored) {
                    Toast.makeText(checkPremiumActivity, R.string.premium_restore_success_msg, Toast.LENGTH_LONG).show();
                    // The application context is passed so the save does not hinge on the activity
                    // that the next line finishes.
                    AppFormatUtil.savePurchase(checkPremiumActivity.getApplicationContext(), billingResult);
                    checkPremiumActivity.finish();
                } else {
                    DialogUtils.showConfirmDialog(checkPremiumActivity, R.string.premium_restore_btn, R.string.premium_restore_fail_msg,
                            R.string.view_order_history, new ClickAction(checkPremiumActivity, 16));
                }
                break;
            }
            default: {
                MyIabActivity iabActivity = (MyIabActivity) activity;
                if (restored) {
                    Toast.makeText(iabActivity, R.string.premium_restore_success_msg, Toast.LENGTH_LONG).show();
                    AppFormatUtil.savePurchase(iabActivity.getApplicationContext(), billingResult);
                    iabActivity.finish();
                } else {
                    DialogUtils.showConfirmDialog(iabActivity, R.string.premium_restore_btn, R.string.premium_restore_fail_msg,
                            R.string.view_order_history, new ActionCallback((Object) iabActivity, 21));
                }
                break;
            }
        }
    }
}
