/*
 * Reacts to focus changes on input fields. For ShoppingItemEditActivity it swaps the rounded
 * background of the discount-rate or tax-rate layout between selected and normal, and for a
 * MultiEditText it reports lost focus.
 */
package app.ui.callbacks;

import android.view.KeyEvent;
import android.view.View;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it, so one field can
     * hold either owner; mode decides which cast applies.
     */
    public final KeyEvent.Callback callback;

    public EditTextFocusListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int bg = R.drawable.round_edittext_bg_nor;
        switch (mode) {
            case 0:
                ((ShoppingItemEditActivity) callback).discountRateEditLayout.setBackgroundResource(hasFocus ? R.drawable.round_edittext_bg_sel : bg);
                break;
            case 1:
                ((ShoppingItemEditActivity) callback).taxRateEditLayout.setBackgroundResource(hasFocus ? R.drawable.round_edittext_bg_sel : bg);
                break;
            default:
                if (!hasFocus) {
                    ((MultiEditText) callback).onFocusLost();
                }
                break;
        }
    }
}
