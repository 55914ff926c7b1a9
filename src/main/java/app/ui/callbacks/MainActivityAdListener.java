/*
 * Serves MainActivity as both a purchase-result callback and a dismiss callback. Results are
 * wrapped in a MainActivityRestoreRunnable, which reads the activity back through this object, and
 * any dismissal finishes the activity.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.MainActivity;

import app.ads.DismissCallback;
import app.billing.PurchaseCallback;

public final class MainActivityAdListener implements PurchaseCallback, DismissCallback {
    public final MainActivity activity;
    public final int mode;

    public MainActivityAdListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(int requestCode, boolean premium) {
        // the result is handled on the UI thread
        MainActivityRestoreRunnable runnable = new MainActivityRestoreRunnable(this, premium, requestCode);
        activity.runOnUiThread(runnable);
    }

    @Override
    public final void onDismiss() {
        // Both branches finish the activity, so mode changes nothing here.
        switch (mode) {
            case 1:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
