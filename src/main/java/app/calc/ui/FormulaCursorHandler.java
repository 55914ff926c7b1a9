package app.calc.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellatia.calc.currency.ui.control.CalcEditText;

import platform.ScreenUtils;

/**
 * The calculator screens' handler on the main thread. Mode 4 serves CalculatorFragment, mode 5
 * TimeFragment. Their message, sent just after the view is made and the saved formula restored,
 * puts the cursor at the end of the formula and keeps the soft keyboard closed, since the screen's
 * own keypad types into it.
 */
public final class FormulaCursorHandler extends Handler {
    public final Object owner;
    public final int mode;

    public FormulaCursorHandler(Object owner, int mode) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message msg) {
        CalcEditText formula;
        switch (mode) {
            case 4:
                if (msg.what != ((CalculatorFragment) owner).updateMessage) {
                    return;
                }
                formula = ((CalculatorFragment) owner).formulaEdit;
                break;
            case 5:
                if (msg.what != ((TimeFragment) owner).updateMessage) {
                    return;
                }
                formula = ((TimeFragment) owner).formulaEdit;
                break;
            default:
                return;
        }
        if (formula != null) {
            formula.setSelection(formula.length());
            ScreenUtils.hideKeyboard(formula);
        }
    }
}
