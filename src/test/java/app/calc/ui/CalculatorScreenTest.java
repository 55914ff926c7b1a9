/*
 * Robolectric tests of the calculator screen covering the live result, =, history rows, deg/rad,
 * memory and drawer navigation. Before the activity starts, setUp stores is_calc_keypad_page_xp as
 * true. The keys are spread over three keypad views, so press looks for each id in all of them.
 * Each test reads the formula field, the result text, the history table or the action bar title.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.core.arity.SyntaxException;
import com.bellatia.calc.currency.db.CalcHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import engine.ExpressionEvaluator;

@RunWith(RobolectricTestRunner.class)
public class CalculatorScreenTest {

    private Application app;
    private MainActivity activity;
    private CalculatorFragment calc;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the value is stored before Screens.start
        // creates the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_calc_keypad_page_xp", true).commit();
        activity = Screens.start("CALCULATOR");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        calc = (CalculatorFragment) activity.contentFragment;
    }

    /** Presses the keys with these ids, on whichever keypad page holds them. */
    private void press(int... keyIds) {
        // Searches keypadView, then keypad1View, then keypad2View; an id found in none of them
        // makes performClick throw.
        for (int id : keyIds) {
            View key = calc.keypadView.findViewById(id);
            if (key == null) {
                key = calc.keypad1View.findViewById(id);
            }
            if (key == null) {
                key = calc.keypad2View.findViewById(id);
            }
            key.performClick();
        }
    }

    private String formula() {
        return calc.formulaEdit.getText().toString();
    }

    @Test
    public void equalsShowsTheResultAndStoresAHistoryRow() {
        // 12+30×2 shows 72, not 84: the multiplication binds first, so 12 + 60.
        press(R.id.keypad_1, R.id.keypad_2, R.id.keypad_plus, R.id.keypad_3, R.id.keypad_0,
                R.id.keypad_multiply, R.id.keypad_2);
        assertEquals("72", calc.resultText.getText().toString());

        press(R.id.keypad_equal);

        assertEquals("72", formula());
        // Besides showing the result, = stores exactly one history row.
        assertEquals(1, CalcHistoryTable.getCalcHistoryTable(app).count(app));

        // "=" repeats the last "×2" on a plain number only, not after a bracket.
        press(R.id.keypad_clear, R.id.keypad_open_paren, R.id.keypad_4, R.id.keypad_close_paren, R.id.keypad_equal);
        assertEquals("4", formula());
        // The bracketed 4 stays 4 on its first =, and the next = gives 8, so an earlier ×2 still
        // applies after the clear.
        press(R.id.keypad_equal);
        assertEquals("8", formula());
    }

    @Test
    public void opensFromTheDrawerOverAShownScreenAndItsKeysWork() {
        // The screen is replaced by starting on LOAN; drawer row 0 then opens the calculator, and
        // the idle lets that switch finish before contentFragment is read.
        activity = Screens.start("LOAN");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView menu = activity.findViewById(R.id.main_menu_listview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        calc = (CalculatorFragment) activity.contentFragment;
        // The keypad must be laid out before its keys are clicked.
        assertTrue(calc.keypadView.isLaidOut());

        press(R.id.keypad_4, R.id.keypad_multiply, R.id.keypad_5);

        assertEquals("20", calc.resultText.getText().toString());
    }

    @Test
    public void anIncompleteFormulaShowsNoResultAndNoError() throws Exception {
        // 5+ is incomplete: the screen shows no result and opens no dialog, even though the
        // evaluator itself throws SyntaxException for that text.
        press(R.id.keypad_5, R.id.keypad_plus);

        assertEquals("", calc.resultText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        try {
            new ExpressionEvaluator().evaluate("5+");
            fail();
        } catch (SyntaxException expected) {
        }
    }

    @Test
    public void degRadChangesTheSineOfThirty() {
        // In degree mode sin 30 is 0.5; after the switch to Rad, 30 is read as radians and sin(30)
        // ≈ −0.988.
        press(R.id.keypad_sin, R.id.keypad_3, R.id.keypad_0);
        assertEquals("0.5", calc.resultText.getText().toString());

        calc.degRadText.performClick();

        assertEquals("Rad", calc.degRadText.getText().toString());
        assertTrue(calc.resultText.getText().toString().startsWith("-0.988"));
    }

    @Test
    public void memoryAddsAndRecalls() {
        // M+ twice stores 7 + 7 = 14, clear leaves memory intact, and MR puts 14 into the formula
        // while the title shows it through memory_n.
        press(R.id.keypad_7, R.id.keypad_mplus, R.id.keypad_mplus, R.id.keypad_clear, R.id.keypad_mr);

        assertEquals("14", formula());
        assertEquals(app.getString(R.string.memory_n, "14"), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aHistoryTapPutsTheFormulaBack() {
        // After =, the formula holds 42 and clear empties it; the history row still keeps the
        // expression.
        press(R.id.keypad_1, R.id.keypad_2, R.id.keypad_plus, R.id.keypad_3, R.id.keypad_0, R.id.keypad_equal,
                R.id.keypad_clear);
        CalcHistoryFragment pane = (CalcHistoryFragment) calc.historyFragment;
        ListView list = pane.mHistoryListView;

        // The adapter builds row 0 and the row itself is clicked, which puts back the expression
        // 12+30 rather than its result.
        list.getAdapter().getView(0, null, list).performClick();

        assertEquals("12+30", formula());
    }
}
