package app.calc.ui;

import com.bellatia.calc.currency.ui.control.CalcEditText;

/**
 * Work a screen posts to run a moment later, chosen by mode. Modes 0 (CalculatorFragment) and 8
 * (TimeFragment) come from LayoutChangeListener after the formula area changed size: the formula
 * takes the focus again with its cursor scrolled into view.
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
        }
    }
}
