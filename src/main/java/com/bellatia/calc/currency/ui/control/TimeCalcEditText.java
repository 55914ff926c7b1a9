package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Formula and result field of the time calculator: a CalcEditText whose numbers carry the unit
 * letters Y W D h m s.
 */
public class TimeCalcEditText extends CalcEditText {

    public TimeCalcEditText(Context context) {
        super(context);
    }

    public TimeCalcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCalcEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
