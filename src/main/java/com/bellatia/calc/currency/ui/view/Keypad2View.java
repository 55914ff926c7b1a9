package com.bellatia.calc.currency.ui.view;

import android.app.Activity;

import com.bellatia.calc.currency.R;

/** Page 3 of the calculator's portrait keypad (layout_keypad2). */
public class Keypad2View extends KeypadView {

    public Keypad2View(Activity activity) {
        super(activity, null, R.layout.layout_keypad2);
    }
}
