package com.bellatia.calc.currency.ui.view;

import android.app.Activity;

import com.bellatia.calc.currency.R;

/** The calculator's landscape keypad: the keys of the three portrait pages on one page. */
public class KeypadLandView extends KeypadView {

    public KeypadLandView(Activity activity) {
        super(activity, null, R.layout.layout_keypad_land);
    }
}
