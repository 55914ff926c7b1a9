/*
 * Watches a numeric MyEditText on ShoppingItemEditActivity and recomputes the item total after
 * every edit. It passes the field and its maxDigits limit on to EditTextWatcher.
 */
package app.ui.callbacks;

import android.text.Editable;

import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;
import com.bellatia.calc.currency.ui.control.MyEditText;

import app.text.EditTextWatcher;

public final class ShoppingItemTextWatcher extends EditTextWatcher {
    public final ShoppingItemEditActivity activity;
    public final int mode;

    public ShoppingItemTextWatcher(ShoppingItemEditActivity activity, MyEditText editText, int maxDigits, int mode) {
        super(editText, 3, maxDigits);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Every mode runs the same two steps, so the stored mode does not change the result. The
        // base handling comes first so updateTotal reads the text as EditTextWatcher leaves it.
        switch (mode) {
            case 0:
                super.afterTextChanged(s);
                activity.updateTotal();
                break;
            case 1:
                super.afterTextChanged(s);
                activity.updateTotal();
                break;
            case 2:
                super.afterTextChanged(s);
                activity.updateTotal();
                break;
            default:
                super.afterTextChanged(s);
                activity.updateTotal();
                break;
        }
    }
}
