package app.calc.ui;

import android.text.Editable;

import com.bellatia.calc.currency.ui.control.MultiEditText;

import app.text.AfterTextWatcher;
import settings.AppFormatUtil;

/**
 * Saves a discount input as it is typed, so the screen can restore it. The mode picks the field: 0
 * principal, 1 tax rate, 2 discount, 3 extra, 4 extra 2, 5 extra 3, 6 minus amount, 7 final
 * amount; each goes to its slot of AppFormatUtil.setLastDiscount, the others stay as saved.
 */
public final class DiscountTextWatcher implements AfterTextWatcher {
    public final DiscountFragment fragment;
    public final int mode;

    public DiscountTextWatcher(DiscountFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                save(1, fragment.principalEditText);
                break;
            case 1:
                save(2, fragment.taxRateEditText);
                break;
            case 2:
                save(3, fragment.discountEditText);
                break;
            case 3:
                save(5, fragment.discountExtraEditText);
                break;
            case 4:
                save(9, fragment.discountExtra2EditText);
                break;
            case 5:
                save(11, fragment.discountExtra3EditText);
                break;
            case 6:
                save(7, fragment.discountMinusAmountEditText);
                break;
            default:
                save(8, fragment.discountFinalAmountEditText);
                break;
        }
    }

    /** Slot numbers follow DiscountFragment's initialValues; slot 0, the calc type, is kept. */
    private void save(int slot, MultiEditText edit) {
        if (fragment.appContext == null || edit == null) {
            return;
        }
        String[] values = new String[12];
        values[slot - 1] = edit.inputText;
        AppFormatUtil.setLastDiscount(fragment.appContext, 0, values);
    }
}
