/*
 * Rebuilds the number after every edit. From getPlainText it keeps one leading minus, at most one
 * decimal point (none when decimals is 0), at most maxDigits digits in all and at most decimals of
 * them after the point. The result is formatted through MultiEditText.formatPlain and written back
 * only when it differs from the text shown.
 */
package app.text;

import android.text.Editable;

import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.control.MyEditText;

/**
 * Keeps a MyEditText's number grouped for the locale, with at most maxDigits digits, decimals of
 * them after the decimal point.
 */
public class EditTextWatcher implements AfterTextWatcher {
    public final MyEditText editText;
    public final int decimals;
    public final int maxDigits;
    private boolean formatting;

    public EditTextWatcher(MyEditText editText, int decimals, int maxDigits) {
        this.editText = editText;
        this.decimals = decimals;
        this.maxDigits = maxDigits;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder plain = new StringBuilder();
        // fraction stays -1 until a point is kept, then counts the digits after it.
        int digits = 0, fraction = -1;
        for (char c : editText.getPlainText().toCharArray()) {
            if (c == '.') {
                if (fraction >= 0 || decimals == 0) {
                    continue;
                }
                fraction = 0;
            } else if (c == '-') {
                // A minus is kept only as the first character kept.
                if (plain.length() > 0) {
                    continue;
                }
            } else if (digits >= maxDigits || fraction >= decimals) {
                continue;
            } else {
                digits++;
                // With decimals 2, "1.234" becomes "1.23": the point sets fraction to 0, then 2
                // and 3 raise it to 2, and 4 fails fraction >= decimals and is dropped.
                fraction += fraction >= 0 ? 1 : 0;
            }
            plain.append(c);
        }
        String shown = MultiEditText.formatPlain(plain.toString());
        if (!shown.equals(s.toString())) {
            // replace fires this watcher again, and the flag makes that nested call return at
            // once.
            formatting = true;
            s.replace(0, s.length(), shown);
            formatting = false;
        }
    }
}
