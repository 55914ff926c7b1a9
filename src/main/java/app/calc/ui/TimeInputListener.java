package app.calc.ui;

import android.view.View;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.view.KeypadView;
import com.bellatia.calc.currency.ui.view.SetBaseDateView;

import java.math.BigDecimal;

import app.ads.CalcConstants;
import dialog.DialogUtils;

/**
 * The time calculator's keys, its formula field and its base-date dialog. A key types into the
 * formula at the cursor and "=" calculates with the result rows; a change of the formula previews
 * the result and saves the formula; OK in the dialog keeps the picked base date.
 */
public final class TimeInputListener implements KeypadView.OnKeypadListener,
        CalcEditText.OnNumberChangedListener, CalcEditText.OnCalcEditTextListener,
        DialogUtils.OnAlertResultListener {
    public final TimeFragment fragment;

    public TimeInputListener(TimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeypadClick(int keyId, String text) {
        CalcEditText edit = fragment.formulaEdit;
        switch (keyId) {
            case R.id.keypad_equal:
                fragment.calculate(true);
                break;
            case R.id.keypad_clear:
                edit.clearFormula();
                fragment.resultEdit.setText("");
                break;
            case R.id.keypad_del:
                edit.deleteAtCursor();
                break;
            default:
                // digits, the units Y W D h m s and the operators
                edit.insertAtCursor(text);
                break;
        }
    }

    @Override
    public void onNumberChanged(CalcEditText editText) {
        fragment.calculate(false);
        // stored with '.' for decimals and no grouping; onResume shows it with the locale's marks
        String formula = editText.getText().toString()
                .replace(String.valueOf(CalcConstants.GROUPING_SEPARATOR), "")
                .replace(CalcConstants.DECIMAL_SEPARATOR, '.');
        PreferenceManager.getDefaultSharedPreferences(fragment.appContext).edit()
                .putString("last_time_formula", formula).apply();
    }

    @Override
    public void onSelectionChanged(CalcEditText editText, int selStart, int selEnd) {
        // The time formula is read whole on every change; the cursor's place changes nothing.
    }

    /** OK in the base-date dialog: the date and time picked become the base the results start from. */
    @Override
    public void onPositive() {
        SetBaseDateView view = DialogUtils.sDialog.findViewById(R.id.set_base_date_view);
        PreferenceManager.getDefaultSharedPreferences(fragment.appContext).edit()
                .putLong("time_base_date", view.baseDate.calendar.getTimeInMillis()).apply();
        // Result rows already shown are worked out again from the new base date.
        if (fragment.resultLayout.getVisibility() == View.VISIBLE) {
            BigDecimal time = fragment.calculate(false);
            if (time != null) {
                fragment.showResults(time.doubleValue());
            }
        }
    }
}
