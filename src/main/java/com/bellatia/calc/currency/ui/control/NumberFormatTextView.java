package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import input.FormatType;

/**
 * Result view that shows a number with the locale's separators, a percent with a "%" after it.
 */
public class NumberFormatTextView extends TextView {

    private FormatType formatType = FormatType.NUMBER;

    public NumberFormatTextView(Context context) {
        super(context);
    }

    public NumberFormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberFormatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFormatType(FormatType type) {
        formatType = type;
    }

    /** A plain number is shown grouped, digits as given; other text is shown as it is. */
    public void setTextWithFormat(String value) {
        String shown = value;
        try {
            shown = MultiEditText.formatPlain(new BigDecimal(value).toPlainString());
        } catch (NumberFormatException e) {
            // already formatted
        }
        setText(formatType == FormatType.PERCENT ? shown + "%" : shown);
    }

    /** Rounds a plain number to fractionDigits and shows all of them. */
    public void setTextWithFormat(String value, int fractionDigits) {
        try {
            value = new BigDecimal(value).setScale(fractionDigits, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            // NaN or Infinity: shown as it is
        }
        setTextWithFormat(value);
    }

    public void setDoubleWithFormatStripZeros(double value, int scale) {
        setTextWithFormat(BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
    }
}
