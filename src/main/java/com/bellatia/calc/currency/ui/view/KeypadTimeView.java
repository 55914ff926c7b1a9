package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bellatia.calc.currency.R;

/**
 * The time calculator's keypad (layout_keypad_time): digits, the units Y W D h m s, + – × ÷, DEL,
 * C and =, each reported to the OnKeypadListener.
 */
public class KeypadTimeView extends KeypadView {

    public KeypadTimeView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_keypad_time);
    }

    public void refresh() {
        applyBackgroundTint();
    }
}
