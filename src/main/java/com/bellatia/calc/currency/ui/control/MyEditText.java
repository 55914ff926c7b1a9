/*
 * Shows and reads numbers for the locale while keeping them plain inside the program: setText
 * turns a plain decimal into the locale form, and getPlainText and getDouble turn what is shown
 * back. Once setAlwaysCursorToEnd has been called, onSelectionChanged keeps the cursor pinned
 * after the last character.
 */
package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Number field of the shopping item editor. An EditTextWatcher groups what is typed; values set
 * in plain form ('.' for decimals) are shown with the locale's decimal separator.
 */
public class MyEditText extends EditText {

    private boolean cursorToEnd;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only text with exactly one '.' is rewritten, so "-1.5" shows as "-1,5" where ',' is the
        // separator, while "15" and null pass through unchanged.
        if (text != null && text.toString().matches("-?[0-9]*\\.[0-9]*")) {
            text = text.toString().replace('.', CalcEditText.decimalSeparator());
        }
        super.setText(text, type);
    }

    /** The number without grouping, '.' for decimals. */
    public String getPlainText() {
        // Grouping is removed before the decimal becomes '.', so with '.' grouping and ','
        // decimals "1.234,5" gives "1234.5"; in the other order the decimal point would be removed
        // too.
        return getText().toString().replace(String.valueOf(CalcEditText.groupingSeparator()), "")
                .replace(CalcEditText.decimalSeparator(), '.').replaceAll("[^0-9.\\-]", "");
    }

    public double getDouble(double defaultValue) {
        try {
            // Empty or stray text such as "-" throws here, so the default is returned.
            return Double.parseDouble(getPlainText());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setAlwaysCursorToEnd() {
        cursorToEnd = true;
        setSelection(getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int end = getText() == null ? 0 : getText().length();
        // setSelection calls this method again with both ends at end, so the check stops and it
        // does not recurse.
        if (cursorToEnd && (selStart != end || selEnd != end)) {
            setSelection(end);
        }
    }
}
