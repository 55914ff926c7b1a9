/*
 * Robolectric tests that start MainActivity on the basic, percent and hex screens through
 * Screens.start. Each test drives its screen by clicking keypad views, setting text or choosing
 * menu items. It then checks the result fields, the VAT history table and which views are visible.
 * The assertions on row counts assume the history table starts empty, so setUp resets the database
 * before every test. Each test starts its own activity and idles the main looper before touching
 * it.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.VatHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class BasicPercentHexTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is created, so the percent tests can expect exactly the rows
        // they save themselves, for example one row after one archive.
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    /** Starts the app on the given menu, as the setting "On launch" does. */
    private MainActivity start(String menu) {
        MainActivity activity = Screens.start(menu);
        // Advances the Robolectric main looper by 500 ms so that work the screen posts while
        // starting has run before the test reads fields or presses keys.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Clicks the keys in the order given, searching only under root; an id not found there gives
     * null and the test fails with a NullPointerException.
     */
    private static void press(View root, int... keyIds) {
        for (int id : keyIds) {
            root.findViewById(id).performClick();
        }
    }

    @Test
    public void basicWorksOutTheFormulaOnItsKeypadAndBackHidesThePanel() {
        MainActivity activity = start("BASIC");
        BasicCalcFragment basic = (BasicCalcFragment) activity.contentFragment;
        View keypad = basic.keypad.panelView;

        // After 7× the formula is incomplete, so the live result stays empty; the 6 completes 7×6
        // and 42 shows before = is pressed.
        press(keypad, R.id.keypad_7, R.id.keypad_multiply);
        assertEquals("", basic.resultText.getText().toString());
        press(keypad, R.id.keypad_6);
        assertEquals("42", basic.resultText.getText().toString());
        press(keypad, R.id.keypad_equal);
        assertEquals("42", basic.formulaEdit.getText().toString());

        press(keypad, R.id.keypad_clear);
        // On a cleared formula the keys =, ÷ and 0 must leave no result text rather than a value
        // or an error.
        press(keypad, R.id.keypad_equal, R.id.keypad_divide, R.id.keypad_0);
        assertEquals("", basic.resultText.getText().toString());

        // The keypad is hidden and then brought back by a click on the formula field.
        basic.hideKeypad();
        assertFalse(keypad.isShown());
        basic.formulaEdit.performClick();
        assertTrue(keypad.isShown());
    }

    @Test
    public void percentGivesTaxAndGrossFromNetAndSavesARow() {
        MainActivity activity = start("PERCENT");
        PercentFragment vat = (PercentFragment) activity.contentFragment;

        // The rate is set directly; focusing the net field sends the keypad digits to it, so 100
        // net at 10% gives 10 tax and 110 gross.
        vat.rateEdit.setTextWithFormat("10");
        vat.netEdit.requestFocus();
        press(vat.keypadView, R.id.keypad_1, R.id.keypad_0, R.id.keypad_0);
        assertEquals("10", vat.vatEdit.inputText);
        assertEquals("110", vat.grossEdit.inputText);

        // The archive item saves the current figures as a row; the first stored row holds gross
        // 110, and the history pane's adapter shows that one row.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_archive));
        VatHistoryTable.VatHistoryRow row = (VatHistoryTable.VatHistoryRow) VatHistoryTable.getInstance(app).getRows().get(0);
        assertEquals("110", row.grossAmount);
        assertEquals(1, ((VatHistoryFragment) vat.historyFragment).historyAdapter.getCount());

        // From the gross amount: 110 at 10% is 100 net and 10 tax.
        vat.grossEdit.requestFocus();
        // Clear comes first so that the typed digits make 110 on their own in the focused gross
        // field.
        press(vat.keypadView, R.id.keypad_clear, R.id.keypad_1, R.id.keypad_1, R.id.keypad_0);
        assertEquals("100", vat.netEdit.inputText);

        // No rate: no result, and = saves nothing.
        vat.rateEdit.requestFocus();
        // With the rate field cleared nothing is worked out, so net empties and = adds no row: the
        // count stays 1.
        press(vat.keypadView, R.id.keypad_clear, R.id.keypad_equal);
        assertEquals("", vat.netEdit.inputText);
        assertEquals(1, VatHistoryTable.getInstance(app).getRows().size());
    }

    @Test
    public void vatPaneShowsItsEmptyTextOnceItsLastRowIsDeleted() {
        MainActivity activity = start("PERCENT");
        PercentFragment vat = (PercentFragment) activity.contentFragment;
        vat.rateEdit.setTextWithFormat("10");
        vat.netEdit.requestFocus();
        // A net of 5 at 10% gives one row to save, so the list is shown.
        press(vat.keypadView, R.id.keypad_5);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_archive));
        VatHistoryFragment pane = (VatHistoryFragment) vat.historyFragment;
        assertEquals(View.VISIBLE, pane.historyListView.getVisibility());

        // The delete button comes from the row view that the adapter builds for position 0, the
        // only row.
        pane.historyAdapter.getView(0, null, pane.historyListView).findViewById(R.id.history_item_delete_button).performClick();

        // Once the last row is gone, the pane shows its empty text and hides both the list and its
        // delete button.
        assertEquals(View.VISIBLE, pane.emptyTextView.getVisibility());
        assertEquals(View.GONE, pane.deleteButton.getVisibility());
        assertEquals(View.GONE, pane.historyListView.getVisibility());
    }

    @Test
    public void hexShowsTheNumberInEachBaseAndNothingForInvalidInput() {
        MainActivity activity = start("HEX");
        HexFragment hex = (HexFragment) activity.contentFragment;

        // Fields 0 to 3 hold hex, decimal, octal and binary: FF is 255, and 255 = 3·64 + 7·8 + 7
        // gives octal 377.
        hex.edits[0].setText("FF");
        assertEquals("255", hex.edits[1].getText().toString());
        assertEquals("377", hex.edits[2].getText().toString());
        assertEquals("11111111", hex.edits[3].getText().toString());

        // 12Z is not a decimal number, so the other fields clear; empty input clears them as well.
        hex.edits[1].setText("12Z");
        assertEquals("", hex.edits[0].getText().toString());
        hex.edits[1].setText("");
        assertEquals("", hex.edits[3].getText().toString());
        // Copy runs with the fields empty, and the test only requires that it does not throw.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy_to_clipboard));
    }
}
