/*
 * Runs a UI update on an owner whose type is fixed by mode. Each case casts owner to the matching
 * activity, and any other mode does nothing.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.Toast;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.CalcFullWidgetSettingsActivity;
import com.bellatia.calc.currency.ui.activity.MyIabActivity;

/**
 * A Runnable chosen by mode. 17 (CalcFullWidgetSettingsActivity, 5 s after start): the wait ends
 * and the OK item appears. 18 (MyIabActivity): the purchase went through.
 */
public final class ActivityUiRunnable implements Runnable {
    public final Object owner;
    public final int mode;

    public ActivityUiRunnable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 17: {
                CalcFullWidgetSettingsActivity activity = (CalcFullWidgetSettingsActivity) owner;
                activity.doneProgressBar.setVisibility(View.GONE);
                // okMenuItem can be null here; then only the progress bar changes.
                if (activity.okMenuItem != null) {
                    activity.okMenuItem.setVisible(true);
                }
                break;
            }
            case 18:
                // The activity itself is the toast's context.
                Toast.makeText((MyIabActivity) owner, R.string.premium_purchase_success_msg, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
