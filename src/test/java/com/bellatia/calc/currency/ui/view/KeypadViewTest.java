/*
 * Checks keypad views against real fields in a plain Activity: the currency keypad typing into
 * whichever MultiEditText has focus, its equal and hide keys with their listener calls, key
 * sizing, the inverse key of Keypad2View, and the date picker of SetBaseDateView. showMoneyScreen
 * puts two fields and a KeypadCurrencyView in one layout and focuses the second field, so the
 * tests can tell which field received the keys. press clicks each key id in order.
 */
package com.bellatia.calc.currency.ui.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.control.MultiEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import common.CalendarDate;
import input.KeypadListener;

@RunWith(RobolectricTestRunner.class)
public class KeypadViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MultiEditText field;
    private MultiEditText otherField;
    private KeypadCurrencyView keypad;

    /** A money screen: two fields above the keypad, the second one focused. */
    private void showMoneyScreen() {
        otherField = new MultiEditText(activity);
        field = new MultiEditText(activity);
        LinearLayout fields = new LinearLayout(activity);
        fields.addView(otherField);
        fields.addView(field);
        keypad = new KeypadCurrencyView(activity, null);
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(fields);
        root.addView(keypad);
        activity.setContentView(root);
        // Only the second field is focused, so keys must land there and leave otherField empty.
        field.setFocusOnly();
        field.requestFocus();
    }

    private void press(int... keyIds) {
        for (int id : keyIds) {
            keypad.findViewById(id).performClick();
        }
    }

    @Test
    public void currencyKeysTypeIntoTheFocusedField() {
        showMoneyScreen();
        press(R.id.keypad_1, R.id.keypad_2, R.id.keypad_dot, R.id.keypad_5);
        assertEquals("12.5", field.inputText);
        assertEquals("", otherField.inputText);
        // Del removes only the last character, and clear empties the field.
        press(R.id.keypad_del);
        assertEquals("12.", field.inputText);
        press(R.id.keypad_clear);
        assertEquals("", field.inputText);
    }

    @Test
    public void equalWorksOutTheExpressionThenReportsDone() {
        showMoneyScreen();
        final ArrayList<String> calls = new ArrayList<>();
        keypad.setOnKeypadListener(new KeypadListener() {
            public void onKeypadDone() { calls.add("done " + field.inputText); }
            public void onKeypadTint() { calls.add("tint"); }
            public void onKeypadClose() { calls.add("close"); }
        });
        // Equal works out 12×3, so the field already holds 36 when done is reported.
        press(R.id.keypad_1, R.id.keypad_2, R.id.keypad_multiply, R.id.keypad_3, R.id.keypad_equal);
        keypad.resizeKeys(500, 400);
        // A width of 500 gives keys 100 wide including both margins, one fifth of the width.
        assertEquals(100, keypad.findViewById(R.id.keypad_7).getLayoutParams().width
                + 2 * activity.getResources().getDimensionPixelSize(R.dimen.keypad_key_margin));
        press(R.id.keypad_hide);
        // The listener calls arrive in the order done, tint, close, and hide leaves the keypad
        // GONE.
        assertEquals("[done 36, tint, close]", calls.toString());
        assertEquals(View.GONE, keypad.getVisibility());
    }

    @Test
    public void inverseKeyTurnsTrigKeysIntoTheirInverses() {
        Keypad2View keypad = new Keypad2View(activity);
        final ArrayList<String> presses = new ArrayList<>();
        // The lambda records the text only for the sin key and "?" for anything else.
        keypad.setOnKeypadListener((keyId, text) -> presses.add(keyId == R.id.keypad_sin ? text : "?"));
        keypad.findViewById(R.id.keypad_sin).performClick();
        keypad.findViewById(R.id.keypad_inverse).performClick();
        keypad.findViewById(R.id.keypad_sin).performClick();
        // After the inverse key, the same sin key sends sin⁻¹, written with a superscript minus
        // and one.
        assertEquals("[sin, sin\u207b\u00b9]", presses.toString());
    }

    @Test
    public void datePickerChangeUpdatesTheBaseDateText() {
        SetBaseDateView view = new SetBaseDateView(activity);
        // Changing the picker's date updates baseDate's calendar and the text view, which is
        // formatted by CalendarDate.formatDate.
        view.datePicker.updateDate(2021, Calendar.MARCH, 14);
        assertEquals(2021, view.baseDate.calendar.get(Calendar.YEAR));
        assertEquals(14, view.baseDate.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(CalendarDate.formatDate(view.baseDate), view.dateTextView.getText().toString());
    }
}
