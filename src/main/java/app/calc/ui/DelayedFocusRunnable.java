package app.calc.ui;

import android.view.View;
import android.widget.EditText;

import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import platform.ScreenUtils;

/**
 * Work a screen posts to run a moment later, chosen by mode. Modes 0 (CalculatorFragment) and 8
 * (TimeFragment) come from LayoutChangeListener after the formula area changed size: the formula
 * takes the focus again with its cursor scrolled into view. Modes 1 (DiscountFragment), 3
 * (HealthFragment), 6 (SalaryFragment) and 9 (TipFragment) come after a field took the focus: the
 * screen's keypad types into that field. Mode 4 (InterestFragment) the same, also after the fields
 * changed.
 */
public final class DelayedFocusRunnable implements Runnable {
    public final Object owner;
    public final int mode;

    public DelayedFocusRunnable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                CalcEditText formula = ((CalculatorFragment) ((LayoutChangeListener) owner).fragment).formulaEdit;
                formula.requestFocus();
                formula.bringPointIntoView(Math.max(formula.getSelectionEnd(), 0));
                break;
            }
            case 8: {
                CalcEditText formula = ((TimeFragment) ((LayoutChangeListener) owner).fragment).formulaEdit;
                formula.requestFocus();
                formula.bringPointIntoView(Math.max(formula.getSelectionEnd(), 0));
                break;
            }
            case 1:
                bindKeypad(((DiscountFragment) owner).keypadView);
                break;
            case 3:
                bindKeypad(((HealthFragment) owner).keypadView);
                break;
            case 6:
                bindKeypad(((SalaryFragment) owner).keypadView);
                break;
            case 9:
                bindKeypad(((TipFragment) owner).keypadView);
                break;
            case 4:
                bindKeypad(((InterestFragment) owner).keypadView);
                break;
        }
    }

    /**
     * The keypad types at the cursor of the focused field: the cursor goes to the end of its text,
     * and the soft keyboard stays away.
     */
    static void bindKeypad(KeypadCurrencyView keypadView) {
        if (keypadView == null) {
            return;
        }
        View focused = keypadView.getRootView().findFocus();
        if (focused instanceof EditText) {
            EditText edit = (EditText) focused;
            edit.setSelection(edit.length());
            ScreenUtils.hideKeyboard(edit);
        }
    }
}
