package com.bellatia.calc.currency.ui.view;

import android.app.Activity;

import com.bellatia.calc.currency.R;

/** Page 2 of the calculator's portrait keypad (layout_keypad1). */
public class Keypad1View extends KeypadView {

    public Keypad1View(Activity activity) {
        super(activity, null, R.layout.layout_keypad1);
    }
}
