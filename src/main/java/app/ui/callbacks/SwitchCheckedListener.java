package app.ui.callbacks;

import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;

/**
 * A switch's change, by mode. Mode 3 (ShoppingItemEditActivity): "always add tax" is saved as the
 * shop_tax_always_on preference, which new rows read.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int mode;

    public SwitchCheckedListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 3:
                PreferenceManager.getDefaultSharedPreferences((ShoppingItemEditActivity) owner).edit()
                        .putBoolean("shop_tax_always_on", isChecked).apply();
                break;
        }
    }
}
