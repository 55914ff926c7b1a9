/*
 * Click handler for ShoppingItemEditActivity. Mode 0 closes the screen, and any other mode flips
 * taxAlwaysOnSwitch, so a view other than the switch itself can toggle it.
 */
package app.ui.callbacks;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;

public final class ShoppingItemClickListener implements View.OnClickListener {
    public final ShoppingItemEditActivity activity;
    public final int mode;

    public ShoppingItemClickListener(ShoppingItemEditActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                activity.taxAlwaysOnSwitch.toggle();
                break;
        }
    }
}
