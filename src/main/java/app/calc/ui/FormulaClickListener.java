package app.calc.ui;

import android.view.View;

import platform.ScreenUtils;

/** A tap on the calculator's formula places the cursor; the soft keyboard stays closed. */
public final class FormulaClickListener implements View.OnClickListener {
    public final CalculatorFragment fragment;

    public FormulaClickListener(CalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ScreenUtils.hideKeyboard(v);
    }
}
