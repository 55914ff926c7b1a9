package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import app.ads.CalcConstants;
import app.text.AfterTextWatcher;

/**
 * Formula field typed by the app's calculator keypads. It shows the formula with the locale's
 * grouping and decimal separators and the operators + – × ÷, shrinks its text to fit, and hands
 * the evaluator a plain expression through getExpression.
 */
public class CalcEditText extends EditText {

    public interface OnNumberChangedListener {
        /** The formula text changed. */
        void onNumberChanged(CalcEditText editText);
    }

    public interface OnCalcEditTextListener {
        /** The cursor or the selection moved. */
        void onSelectionChanged(CalcEditText editText, int selStart, int selEnd);
    }

    public static final char MINUS = '\u2013';
    public static final char TIMES = '\u00d7';
    public static final char DIVIDE = '\u00f7';

    private OnNumberChangedListener numberChangedListener;
    private OnCalcEditTextListener calcEditTextListener;
    private float maxTextSize, minTextSize, stepTextSize;
    private boolean formatting;

    public CalcEditText(Context context) {
        super(context);
        init();
    }

    public CalcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalcEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setShowSoftInputOnFocus(false);
        addTextChangedListener((AfterTextWatcher) this::regroup);
    }

    public static char decimalSeparator() {
        return CalcConstants.DECIMAL_SEPARATOR;
    }

    public static char groupingSeparator() {
        return CalcConstants.GROUPING_SEPARATOR;
    }

    /**
     * Drops the grouping separators of a shown formula and groups every integer part again.
     * Digits after the decimal separator or an exponent's E stay ungrouped.
     */
    public static String formatFormula(CharSequence formula) {
        char dec = decimalSeparator();
        String s = formula.toString().replace(String.valueOf(groupingSeparator()), "");
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int end = i;
            while (end < s.length() && isDigit(s.charAt(end))) {
                end++;
            }
            if (end == i) {
                char c = s.charAt(i++);
                out.append(c);
                if (c == dec || c == 'E') {
                    while (i < s.length() && isDigit(s.charAt(i))) {
                        out.append(s.charAt(i++));
                    }
                }
                continue;
            }
            for (int k = i; k < end; k++) {
                if (k > i && (end - k) % 3 == 0) {
                    out.append(groupingSeparator());
                }
                out.append(s.charAt(k));
            }
            i = end;
        }
        return out.toString();
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isOperator(char c) {
        return c == '+' || c == '-' || c == MINUS || c == '*' || c == TIMES || c == '/' || c == DIVIDE || c == '^';
    }

    /** A digit or, when withSeparators, the locale's decimal or grouping separator. */
    public static boolean isNumberChar(boolean withSeparators, char c) {
        return isDigit(c) || withSeparators && (c == decimalSeparator() || c == groupingSeparator());
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        numberChangedListener = listener;
    }

    public void setOnCalcEditTextListener(OnCalcEditTextListener listener) {
        calcEditTextListener = listener;
    }

    /** The formula with * / - for the operators, '.' for decimals and no grouping. */
    public String getExpression() {
        return toEvalOperators(getText().toString().replace(String.valueOf(groupingSeparator()), "")
                .replace(decimalSeparator(), '.'));
    }

    /** The text with the shown operators × ÷ – as * / -. */
    public static String toEvalOperators(String text) {
        return text.replace(TIMES, '*').replace(DIVIDE, '/').replace(MINUS, '-');
    }

    public char getCharBeforeCursor() {
        int pos = getSelectionStart();
        return pos > 0 ? getText().charAt(pos - 1) : '\0';
    }

    public char getCharAfterCursor() {
        int pos = getSelectionEnd();
        return pos >= 0 && pos < getText().length() ? getText().charAt(pos) : '\0';
    }

    /** Key press: puts text in place of the selection, at the cursor. */
    public void insertAtCursor(String text) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** Key press: deletes the selection, or the character before the cursor. */
    public void deleteAtCursor() {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        if (start != end) {
            getText().delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            getText().delete(start - 1, start);
        }
    }

    /** Key press: empties the formula. */
    public void clearFormula() {
        setText("");
    }

    /** Text starts at max and shrinks by step, not below min, until it fits the width. */
    public void setTextSize(float max, float min, float step) {
        maxTextSize = max;
        minTextSize = min;
        stepTextSize = step;
        fitTextSize();
    }

    private void fitTextSize() {
        if (maxTextSize <= 0) {
            return;
        }
        float width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        float size = maxTextSize;
        if (width > 0 && stepTextSize > 0) {
            TextPaint paint = new TextPaint(getPaint());
            String text = getText().toString();
            paint.setTextSize(size);
            while (size - stepTextSize >= minTextSize && paint.measureText(text) > width) {
                size -= stepTextSize;
                paint.setTextSize(size);
            }
        }
        if (getTextSize() != size) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTextSize();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (calcEditTextListener != null) {
            calcEditTextListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    private void regroup(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        String formatted = formatFormula(text);
        if (!formatted.equals(text)) {
            // keep the cursor after the same number of non-grouping characters
            char grp = groupingSeparator();
            int cursor = Math.max(getSelectionEnd(), 0), kept = 0;
            for (int i = 0; i < cursor && i < text.length(); i++) {
                if (text.charAt(i) != grp) {
                    kept++;
                }
            }
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            int pos = 0;
            while (pos < formatted.length() && kept > 0) {
                if (formatted.charAt(pos++) != grp) {
                    kept--;
                }
            }
            setSelection(pos);
        }
        fitTextSize();
        // only edits of a laid-out field count: the owner's setup (setText, setTextIsSelectable) does not,
        // on a cold start or when the screen is swapped into a shown activity
        if (numberChangedListener != null && isLaidOut()) {
            numberChangedListener.onNumberChanged(this);
        }
    }
}
