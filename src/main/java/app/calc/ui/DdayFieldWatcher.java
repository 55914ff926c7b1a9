/*
 * Acts on every keystroke through onTextChanged, ignoring the before and after callbacks. Each
 * instance is bound to one DdayEditFragment and one field type. It changes the fragment's current
 * dday row, saves it through DdayTable.update, and for the day counts calls updateResults so the
 * shown results follow the edit. While fragment.dday is null, edits are ignored.
 */
package app.calc.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.bellatia.calc.currency.db.DdayTable;

/**
 * Writes each edit of one D-day field straight to the database. Type 0 is the memo, 1 the
 * plus-day count, any other value the minus-day count.
 */
public final class DdayFieldWatcher implements TextWatcher {
    public final DdayEditFragment fragment;
    public final int type;

    public DdayFieldWatcher(DdayEditFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (type) {
            case 0:
                if (fragment.dday != null) {
                    // Unchanged text causes no database write and does not set ddayChanged.
                    if (!fragment.dday.memo.equals(s.toString())) {
                        fragment.dday.memo = s.toString();
                        DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
                        // Only memo edits set this flag; the day-count branches save and update
                        // results without touching it.
                        fragment.ddayChanged = true;
                    }
                }
                break;
            case 1:
                if (fragment.dday != null) {
                    // Empty text stores 0, so clearing the field resets the count, while "12"
                    // stores 12. Text that Integer.parseInt cannot read as an int, such as a value
                    // beyond int range, throws NumberFormatException.
                    fragment.dday.plusDay = s.toString().length() != 0 ? Integer.parseInt(s.toString()) : 0;
                    DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
                    fragment.updateResults();
                }
                break;
            default:
                if (fragment.dday != null) {
                    // Parsed the same way as plusDay, so empty text gives 0.
                    fragment.dday.minusDay = s.toString().length() != 0 ? Integer.parseInt(s.toString()) : 0;
                    DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
                    fragment.updateResults();
                }
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
