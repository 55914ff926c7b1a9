/*
 * Finishes MainActivity whenever the dismiss callback fires; selection events are ignored.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.MainActivity;

import app.ads.DismissCallback;

public final class MainActivityDismissListener implements DismissCallback {
    public final MainActivity activity;
    public final int mode;

    public MainActivityDismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSelected(int selectedIndex) {
    }

    @Override
    public final void onDismiss() {
        // Mode 0, mode 2 and every other value all end in finish, so the stored mode has no effect
        // on the outcome.
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 2:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
