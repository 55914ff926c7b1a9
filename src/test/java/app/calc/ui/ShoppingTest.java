/*
 * Drives the shopping list screen through the real app under Robolectric. Each test restarts the
 * app on that screen with a cleared database, types into list rows through their views, and checks
 * the totals, the stored-list history, the send menu and the item editor. The helpers row, field
 * and fill lay the RecyclerView out before finding a row. Every change is followed by settle, so
 * totals computed off the UI thread have been posted back before an assert reads them.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.activity.ShoppingItemEditActivity;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    private MainActivity activity;
    private ShoppingFragment fragment;

    @Before
    public void setUp() throws Exception {
        start(true);
    }

    /**
     * Clears the cached database, then commits both preferences before Screens.start runs the
     * application's onCreate and builds MainActivity. The new screen can read them at that point.
     * The editor test passes false so that a click on a price field opens the editor.
     */
    private void start(boolean editOnList) throws Exception {
        Statics.resetDatabase();
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_shopping_list_drag_drop_hint", false).putBoolean("show_edit_on_list", editOnList).commit();
        activity = Screens.start("SHOPPING");
        settle();
        fragment = (ShoppingFragment) activity.contentFragment;
    }

    /** The totals are summed on a thread of their own and shown on the UI thread. */
    private void settle() {
        // Idling only moves the looper's clock, so a real sleep after each round gives the summing
        // thread time to finish and post. Five rounds allow it about 250 ms of real time. The
        // final idle runs whatever was posted after the last sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        // The RecyclerView has no size in a test, so it is measured and laid out at a fixed 1080
        // by 1920 to make it create view holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText field(int position, int id) {
        return row(position).findViewById(id);
    }

    private void fill(int position, String name, String price, String count) {
        field(position, R.id.shop_name_edittext).setText(name);
        field(position, R.id.shop_price_edittext).setText(price);
        field(position, R.id.shop_count_edittext).setText(count);
        settle();
    }

    /**
     * A fresh list starts with one row, which gets Milk, and the floating button adds the second
     * row for Bread, so the total is 2.5 × 2 + 3 × 1 = 8.00.
     */
    private void twoRows() {
        fill(0, "Milk", "2.5", "2");
        activity.fab.performClick();
        settle();
        fill(1, "Bread", "3", "1");
    }

    @Test
    public void twoRowsGiveTheTotalAndCheckingOneGivesTheCheckedTotal() {
        twoRows();
        assertEquals("$8.00", fragment.sumTextView.getText().toString());

        // Checking Milk's row makes the checked total 2.5 × 2 = 5.00, leaving Bread out.
        row(0).findViewById(R.id.shop_check).performClick();
        settle();
        assertEquals("$5.00", fragment.selSumTextView.getText().toString());
    }

    @Test
    public void aStoredListComesBackWhenPickedAfterANewList() {
        twoRows();
        // Confirming a new list stores the current one in the history and starts an empty list of
        // one row.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_shopping));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, fragment.adapter.rows.size());
        assertEquals("$0.00", fragment.sumTextView.getText().toString());

        ListView saved = ((ShoppingHistoryFragment) fragment.historyFragment).listView;
        assertEquals(1, saved.getAdapter().getCount());
        // Picking the single stored list loads its two rows back in their order, with the same
        // total.
        saved.performItemClick(null, 0, 0);
        settle();
        assertEquals(2, fragment.adapter.rows.size());
        assertEquals("Milk", fragment.adapter.rows.get(0).name);
        assertEquals("$8.00", fragment.sumTextView.getText().toString());
    }

    @Test
    public void theMenusSendOffersTheListAndHistoryShowsTheStoredLists() {
        twoRows();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.menu_view_history));
        assertNotNull(menu.findItem(R.id.menu_send));

        // The send menu opens a list dialog whose first entry starts a chooser; the wrapped intent
        // carries the list text.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Bread"));

        // Once the current list is stored, the history list in the right drawer shows it as its
        // one entry.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_shopping));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((ListView) activity.rightDrawer.findViewById(R.id.history_listview)).getAdapter().getCount());
    }

    @Test
    public void theEditorsSaveUpdatesTheRow() throws Exception {
        // Restarts the app with edit-on-list off, replacing the activity and fragment that setUp
        // made.
        start(false);

        field(0, R.id.shop_price_edittext).performClick();
        // Robolectric records the started editor instead of running it, so the test builds the
        // editor from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ShoppingItemEditActivity> editor = Robolectric.buildActivity(ShoppingItemEditActivity.class, intent).setup();
        ShoppingItemEditActivity edit = editor.get();
        edit.itemNameEditText.setText("Eggs");
        edit.priceEditText.setText("4");
        edit.qtyEditText.setText("3");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The result is not carried back to the fragment on its own, so it is delivered directly.
        // The data is null, so the fragment takes the edit from somewhere other than the result
        // intent.
        fragment.onActivityResult(1012, Activity.RESULT_OK, null);
        settle();
        ShoppingDetailRow saved = fragment.adapter.rows.get(0);
        assertEquals("Eggs", saved.name);
        assertEquals("Eggs", field(0, R.id.shop_name_edittext).getText().toString());
        // Eggs at 4 with a count of 3 totals 4 × 3 = 12.00.
        assertEquals("$12.00", fragment.sumTextView.getText().toString());
    }
}
