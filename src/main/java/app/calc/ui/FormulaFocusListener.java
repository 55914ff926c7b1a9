package app.calc.ui;

import android.view.View;

import base.BaseFragment;
import platform.ScreenUtils;

/**
 * Focus of a calculator's formula field (mode 0 CalculatorFragment, 1 TimeFragment): the screen's
 * own keypad types into it, so the soft keyboard stays closed when it takes the focus.
 */
public final class FormulaFocusListener implements View.OnFocusChangeListener {
    public final BaseFragment fragment;
    public final int mode;

    public FormulaFocusListener(BaseFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ScreenUtils.hideKeyboard(v);
        }
    }
}
