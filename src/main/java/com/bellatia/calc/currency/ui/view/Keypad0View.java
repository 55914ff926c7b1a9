package com.bellatia.calc.currency.ui.view;

import android.app.Activity;

import com.bellatia.calc.currency.R;

/** Page 1 of the calculator's portrait keypad (layout_keypad0). */
public class Keypad0View extends KeypadView {

    public Keypad0View(Activity activity) {
        super(activity, null, R.layout.layout_keypad0);
    }
}
