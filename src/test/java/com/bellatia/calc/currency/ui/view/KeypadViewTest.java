package com.bellatia.calc.currency.ui.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellatia.calc.currency.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormatSymbols;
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

    @Test
    public void currencyKeysTypeIntoTheFocusedField() {
        EditText other = new EditText(activity);
        EditText field = new EditText(activity);
        LinearLayout fields = new LinearLayout(activity);
        fields.addView(other);
        fields.addView(field);
        KeypadCurrencyView keypad = new KeypadCurrencyView(activity, null);
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(fields);
        root.addView(keypad);
        activity.setContentView(root);
        field.requestFocus();

        for (int id : new int[]{R.id.keypad_1, R.id.keypad_2, R.id.keypad_dot, R.id.keypad_5}) {
            keypad.findViewById(id).performClick();
        }
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        assertEquals("12" + separator + "5", field.getText().toString());
        assertEquals("", other.getText().toString());

        field.setSelection(1);
        keypad.findViewById(R.id.keypad_del).performClick();
        assertEquals("2" + separator + "5", field.getText().toString());
        keypad.findViewById(R.id.keypad_clear).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void currencyKeypadReportsDoneTintAndClose() {
        KeypadCurrencyView keypad = new KeypadCurrencyView(activity, null);
        final ArrayList<String> calls = new ArrayList<>();
        keypad.setOnKeypadListener(new KeypadListener() {
            public void onKeypadDone() { calls.add("done"); }
            public void onKeypadTint() { calls.add("tint"); }
            public void onKeypadClose() { calls.add("close"); }
        });
        keypad.findViewById(R.id.keypad_equal).performClick();
        keypad.resizeKeys(500, 400);
        assertEquals(100, keypad.findViewById(R.id.keypad_7).getLayoutParams().width
                + 2 * activity.getResources().getDimensionPixelSize(R.dimen.keypad_key_margin));
        keypad.findViewById(R.id.keypad_hide).performClick();
        assertEquals("[done, tint, close]", calls.toString());
        assertEquals(View.GONE, keypad.getVisibility());
    }

    @Test
    public void inverseKeyTurnsTrigKeysIntoTheirInverses() {
        Keypad2View keypad = new Keypad2View(activity);
        final ArrayList<String> presses = new ArrayList<>();
        keypad.setOnKeypadListener((keyId, text) -> presses.add(keyId == R.id.keypad_sin ? text : "?"));
        keypad.findViewById(R.id.keypad_sin).performClick();
        keypad.findViewById(R.id.keypad_inverse).performClick();
        keypad.findViewById(R.id.keypad_sin).performClick();
        assertEquals("[sin, sin\u207b\u00b9]", presses.toString());
    }

    @Test
    public void datePickerChangeUpdatesTheBaseDateText() {
        SetBaseDateView view = new SetBaseDateView(activity);
        view.datePicker.updateDate(2021, Calendar.MARCH, 14);
        assertEquals(2021, view.baseDate.calendar.get(Calendar.YEAR));
        assertEquals(14, view.baseDate.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(CalendarDate.formatDate(view.baseDate), view.dateTextView.getText().toString());
    }
}
