/*
 * Applies a purchase result to MainActivity on the UI thread, reaching the activity through the
 * MainActivityAdListener that posted it.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.MainActivity;

import settings.AppFormatUtil;

public final class MainActivityRestoreRunnable implements Runnable {
    public final MainActivityAdListener holder;
    public final boolean success;
    public final int requestCode;

    public MainActivityRestoreRunnable(MainActivityAdListener mainActivityAdListener, boolean success, int requestCode) {
        this.holder = mainActivityAdListener;
        this.success = success;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        MainActivity activity = holder.activity;
        if (success) {
            AppFormatUtil.setPremium(activity.getApplicationContext(), true);
            activity.removeAds();
            // Only request code 0 goes on to continueAfterPurchase after a success; code 1 with
            // success, for example, stores premium and removes ads and stops there.
            if (requestCode == 0) {
                activity.continueAfterPurchase();
            }
        } else {
            // As MainActivity.onBillingResult does for an unpaid user: the purchase entry joins the drawer once.
            if (!AppFormatUtil.isPurchaseMenuShown(activity)) {
                AppFormatUtil.setPurchaseMenuShown(activity, true);
                // Refreshing the drawer adapter makes the menu it shows reflect the flag just set.
                activity.leftDrawerFragment.menuAdapter.refresh();
            }
            activity.continueAfterPurchase();
        }
    }
}
