/*
 * Checks the time calculator screen. Each test restarts the app on that screen with a cleared
 * database and enters 1h30m+45m on the keypad through calculate. It then reads the result rows and
 * the history pane; one test first moves the base date through the options dialog.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.view.SetBaseDateView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeScreenTest {

    private TimeFragment time;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        MainActivity activity = Screens.start("TIME");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The content fragment is read after idling, so the screen has been created by then.
        time = (TimeFragment) activity.contentFragment;
    }

    /** Types "1h30m+45m" and presses "=". */
    private void calculate() {
        int[] keys = {R.id.keypad_1, R.id.keypad_hour, R.id.keypad_3, R.id.keypad_0, R.id.keypad_minute,
                R.id.keypad_plus, R.id.keypad_4, R.id.keypad_5, R.id.keypad_minute, R.id.keypad_equal};
        for (int id : keys) {
            time.keypadView.findViewById(id).performClick();
        }
        // One second of looper time lets the result rows and the history row be built before the
        // asserts read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String reachedDate() {
        // rows: s, m, h, then "(+) " base date plus the time
        return ((TextView) time.resultContentLayout.getChildAt(3).findViewById(R.id.textview1)).getText().toString();
    }

    @Test
    public void unitsAddUp() {
        // 1h30m plus 45m is 135 minutes, which the hours row shows as 2h15m.
        calculate();

        // rows: in seconds, in minutes, in hours
        assertEquals("2h15m", ((TextView) time.resultContentLayout.getChildAt(2).findViewById(R.id.textview1))
                .getText().toString());
        assertTrue(reachedDate().startsWith("(+) "));
    }

    @Test
    public void aBaseDateSetInTheDialogMovesTheReachedDate() {
        calculate();
        String before = reachedDate();

        time.onOptionsItemSelected(new RoboMenuItem(R.id.menu_set_base_date));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SetBaseDateView view = dialog.findViewById(R.id.set_base_date_view);
        // The month argument counts from zero, as DatePicker's does; only the year is checked
        // below.
        view.datePicker.updateDate(2001, 0, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The reached date is the base date plus the time, so a new base date changes it and puts
        // the new year into it.
        assertNotEquals(before, reachedDate());
        assertTrue(reachedDate(), reachedDate().contains("2001"));
    }

    @Test
    public void theHistoryPaneListsTheSavedRow() {
        calculate();

        ListView list = ((TimeHistoryFragment) time.historyFragment).historyList;
        // One press of = saves one history row, which shows the formula as typed.
        assertEquals(1, list.getAdapter().getCount());
        String shown = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_textview1))
                .getText().toString();
        assertEquals("1h30m+45m", shown);
    }
}
