/*
 * Keeps one watcher per tip field. The mode picks which field of TipFragment is read and which
 * preference key it is saved under. Every text change writes that field's inputText to the default
 * SharedPreferences with apply, which saves without waiting for the write to finish.
 */
package app.calc.ui;

import android.text.Editable;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.ui.control.MultiEditText;

import app.text.AfterTextWatcher;

/**
 * Saves a tip input as it is typed, under the key the screen restores it from. Mode 0 bill, 1 tip
 * percent, 2 sales tax, 3 people.
 */
public final class TipTextWatcher implements AfterTextWatcher {
    public final TipFragment fragment;
    public final int mode;

    public TipTextWatcher(TipFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                save("last_tip_bill_amount", fragment.billAmountEdit);
                break;
            case 1:
                save("last_tip_percent", fragment.tipPercentEdit);
                break;
            case 2:
                save("last_tip_sales_tax", fragment.salesTaxEdit);
                break;
            // Covers mode 3 and any other value, so an unknown mode saves the number of people.
            default:
                save("last_tip_num_people", fragment.numPeopleEdit);
                break;
        }
    }

    private void save(String key, MultiEditText edit) {
        // A change that arrives before the fragment has its context or the field saves nothing;
        // the saved text is the field's inputText, not the Editable passed in.
        if (fragment.appContext != null && edit != null) {
            PreferenceManager.getDefaultSharedPreferences(fragment.appContext).edit().putString(key, edit.inputText).apply();
        }
    }
}
