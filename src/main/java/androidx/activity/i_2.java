package androidx.activity;

import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;
import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * App code under a library package name: a Runnable chosen by mode. Mode 22 (MainActivity's back
 * key, run on its own thread) ends the two-second window in which a second back press leaves. Mode
 * 20 (CheckPremiumActivity, 1 s after the check starts) asks Play Billing for the purchases, once.
 */
public final class i_2 implements Runnable {
    public final Object owner;
    public final int mode;

    public i_2(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 22:
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // an interrupted wait ends the window early
                }
                ((MainActivity) owner).backPressedOnce = false;
                break;
            case 20: {
                CheckPremiumActivity activity = (CheckPremiumActivity) owner;
                if (!activity.isCheckRunning) {
                    activity.isCheckRunning = true;
                    activity.billingClientLifecycle.queryPurchases();
                }
                break;
            }
        }
    }
}
