/*
 * Checks the number-entry controls under different locales: grouping and decimal separators, digit
 * limits while typing, pending expressions in a field, the plain expression behind formula text,
 * and the plain value of a price field. The default locale is captured when the test instance is
 * built and put back after each test. setLocale refreshes CalcConstants after every change. field
 * builds a focus-only MultiEditText with a format type and limits on integer and fraction digits.
 */
package com.bellatia.calc.currency.ui.control;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.ads.CalcConstants;
import app.text.EditTextWatcher;
import input.FormatType;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private final Locale saved = Locale.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        setLocale(saved);
    }

    private static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        CalcConstants.refresh();
    }

    private MultiEditText field(FormatType type, int intDigits, int fractionDigits) {
        MultiEditText edit = new MultiEditText(ctx);
        edit.setFocusOnly();
        edit.setFormatType(type);
        edit.setDigitLimit(intDigits, fractionDigits);
        return edit;
    }

    @Test
    public void numbersShowTheLocaleSeparators() {
        setLocale(Locale.US);
        MultiEditText edit = field(FormatType.CURRENCY, 12, 2);
        // The US locale groups digits with commas, and the percent view pads to two fraction
        // digits, so 1234.5 becomes 1,234.50%.
        edit.setTextWithFormat("1234567.5");
        assertEquals("1,234,567.5", edit.getText().toString());
        NumberFormatTextView result = new NumberFormatTextView(ctx);
        result.setFormatType(FormatType.PERCENT);
        result.setTextWithFormat("1234.5", 2);
        assertEquals("1,234.50%", result.getText().toString());

        setLocale(Locale.GERMANY);
        // The same field reformats after the switch to Germany, while getDouble still reads
        // 1234567.5.
        edit.setTextWithFormat("1234567.5");
        assertEquals("1.234.567,5", edit.getText().toString());
        assertEquals(1234567.5, edit.getDouble(0), 0);
    }

    @Test
    public void digitLimitStopsTyping() {
        setLocale(Locale.US);
        MultiEditText edit = field(FormatType.NUMBER, 4, 2);
        // With 4 integer digits the leading 0 is dropped and the 5 is refused, leaving 1234; with
        // 2 fraction digits only 56 of 567 is kept, and inputText holds the unformatted 1234.56.
        edit.typeDigits("012345");
        edit.typeDecimalPoint();
        edit.typeDigits("567");
        assertEquals("1,234.56", edit.getText().toString());
        assertEquals("1234.56", edit.inputText);

        MultiEditText count = field(FormatType.NUMBER, 2, 0);
        // Zero fraction digits refuse the decimal point, and two integer digits stop 123 at 12.
        assertFalse(count.typeDecimalPoint());
        count.typeDigits("123");
        assertEquals(12, count.getIntValue(0));
    }

    @Test
    public void anExpressionStaysPendingUntilDone() {
        setLocale(Locale.US);
        MultiEditText edit = field(FormatType.PERCENT, 4, 3);
        edit.typeDigits("10");
        // The second operator replaces the first, so + becomes ×; the display uses × and an en
        // dash, and 10×2−5 applies to 15.
        edit.typeOperator('+');
        edit.typeOperator('\u00d7');
        edit.typeDigits("2");
        edit.typeOperator('-');
        edit.typeDigits("5");
        assertEquals("10\u00d72\u20135%", edit.getText().toString());
        assertTrue(edit.isInputPending());
        assertTrue(edit.applyExpression());
        assertFalse(edit.isInputPending());
        assertEquals("15%", edit.getText().toString());
        // Dividing by zero fails to apply, after which getDouble returns its argument, -1.
        edit.typeOperator('/');
        edit.typeDigits("0");
        assertFalse(edit.applyExpression());
        assertEquals(-1, edit.getDouble(-1), 0);
    }

    @Test
    public void formulaExpressionIsPlain() {
        setLocale(Locale.GERMANY);
        CalcEditText formula = new CalcEditText(ctx);
        // The display uses German grouping and a decimal comma, while getExpression gives a
        // dot-decimal expression with *, - and /.
        formula.setText("1234,5\u00d72\u20133\u00f74");
        assertEquals("1.234,5\u00d72\u20133\u00f74", formula.getText().toString());
        assertEquals("1234.5*2-3/4", formula.getExpression());
        formula.setSelection(0);
        // With the cursor at 0 there is no character before it, reported as '\0'.
        assertEquals('\0', formula.getCharBeforeCursor());
        assertEquals('1', formula.getCharAfterCursor());
    }

    @Test
    public void shoppingFieldKeepsPlainValues() {
        setLocale(Locale.GERMANY);
        MyEditText price = new MyEditText(ctx);
        price.addTextChangedListener(new EditTextWatcher(price, 3, 6));
        // Extra fraction digits are cut rather than rounded: .56789 becomes ,56, and the plain
        // text is 1234.56.
        price.setText("1234.56789");
        assertEquals("1.234,56", price.getText().toString());
        assertEquals("1234.56", price.getPlainText());
    }
}
