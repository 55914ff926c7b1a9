/*
 * Exercises the fuel, unit conversion, unit price and calculator list screens through their
 * fields, spinners, floating button and dialogs. Each test starts MainActivity on one menu and
 * fills in the inputs. It then presses the keypad's equal key and checks the solved field, result
 * adapter, toast, clipboard or history table rows. Every action is followed by idle(), so posted
 * work runs before anything is read.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.FuelHistoryTable;
import com.bellatia.calc.currency.db.UnitPriceDetailTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class FuelUnitToolListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    /** Starts the app on this menu, as the start-menu setting does. */
    private MainActivity start(String menu) {
        MainActivity activity = Screens.start(menu);
        idle();
        return activity;
    }

    private void idle() {
        // 500 ms of main looper time runs the posted work of fragment switches, dialogs and list
        // refreshes before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void pressDone(MainActivity activity) {
        // The keypad's equal key is the screen's done action: it solves the missing value, and on
        // the fuel screen it also saves a history row.
        activity.findViewById(R.id.keypad_equal).performClick();
        idle();
    }

    @Test
    public void fuelEconomyIsSolvedFromAmountAndDistanceAndSaved() {
        MainActivity activity = start("FUEL");
        FuelFragment fuel = (FuelFragment) activity.contentFragment;
        fuel.amountEdit.setTextWithFormat("40");
        fuel.distanceEdit.setTextWithFormat("500");
        pressDone(activity);

        // 40 L for 500 km gives 500 / 40 = 12.5 km/L. The same string is written to the history
        // row, and the history pane gains one entry.
        assertEquals("12.5", fuel.economyEdit.inputText);
        assertTrue(fuel.resultText.getText().toString().contains("12.5 km/L"));
        FuelHistoryTable.FuelHistoryRow row = (FuelHistoryTable.FuelHistoryRow) FuelHistoryTable.getFuelHistoryTable(app).getRows().get(0);
        assertEquals("12.5", row.fuelEconomy);
        assertEquals(1, ((FuelHistoryFragment) fuel.historyFragment).historyListView.getAdapter().getCount());
    }

    @Test
    public void fuelSolvesAmountAndCostPerHundredKilometres() {
        MainActivity activity = start("FUEL");
        FuelFragment fuel = (FuelFragment) activity.contentFragment;
        fuel.calcTypeSpinner.setSelection(3);
        fuel.fuelUnitSpinner.setSelection(1);
        fuel.distanceEdit.setTextWithFormat("500");
        fuel.economyEdit.setTextWithFormat("8");
        fuel.priceEdit.setTextWithFormat("2");
        pressDone(activity);

        // At 8 per hundred kilometres, 500 km takes 500 × 8 / 100 = 40, written into the amount
        // field. At a price of 2 that costs 40 × 2 = 80, formatted as currency at the end of the
        // result.
        assertEquals("40", fuel.amountEdit.inputText);
        assertTrue(fuel.resultText.getText().toString().endsWith(AppFormatUtil.formatCurrency(80)));
    }

    @Test
    public void fuelWithoutInputsShowsAHintAndSavesNothing() {
        MainActivity activity = start("FUEL");
        // Done with every field empty shows the input hint toast and writes no history row.
        pressDone(activity);

        assertEquals(app.getString(R.string.fuel_alert_input), ShadowToast.getTextOfLatestToast());
        assertEquals(0, FuelHistoryTable.getFuelHistoryTable(app).getRows().size());
    }

    @Test
    public void oneMileShowsAs1609KilometresAndTemperaturesKeepTheirZero() {
        MainActivity activity = start("UNIT");
        UnitFragment unit = (UnitFragment) activity.contentFragment;
        unit.fromSpinner.setSelection(7);
        unit.valueEdit.setTextWithFormat("1");
        pressDone(activity);
        // The result list holds one line per target unit, and index 3 is the kilometre line in
        // both unit tests.
        assertEquals("1.609344 km", unit.resultAdapter.getItem(3));

        // idle() runs after the category change, so the from spinner is set only after that change
        // has been handled.
        unit.categorySpinner.setSelection(4);
        idle();
        unit.fromSpinner.setSelection(0);
        unit.valueEdit.setTextWithFormat("100");
        pressDone(activity);
        // The values are 100 × 9/5 + 32 = 212 and 100 + 273.15 = 373.15, so the scale offsets are
        // applied and not only a ratio.
        assertEquals("212 \u00b0F", unit.resultAdapter.getItem(1));
        assertEquals("373.15 K", unit.resultAdapter.getItem(2));
    }

    @Test
    public void unitsSavesAConversionListsItInItsOwnPaneAndATapBringsItBack() {
        MainActivity activity = start("PERCENT");
        // Starting on another menu and switching through the left drawer checks the unit screen
        // when reached by selection, not only as the start menu.
        activity.leftDrawerFragment.selectMenu(CalcMenu.idOf("UNIT"));
        idle();
        UnitFragment unit = (UnitFragment) activity.contentFragment;
        unit.fromSpinner.setSelection(7);
        unit.valueEdit.setTextWithFormat("2");
        pressDone(activity);
        // Archive stores the shown conversion, and copy puts its lines on the clipboard. 2 miles
        // is 3,218.688 m, which the copied text writes as 3,218,688 mm.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_archive));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy_to_clipboard));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("2 mi\n3,218,688 mm\n"));

        unit.valueEdit.setTextWithFormat("5");
        unit.fromSpinner.setSelection(0);
        pressDone(activity);
        // After new input and a second done, the pane still has one row. So done alone adds
        // nothing to this pane, and the row is the archived 2 mi.
        ListView pane = activity.rightDrawer.findViewById(R.id.history_listview);
        assertEquals(1, pane.getAdapter().getCount());
        View row = pane.getAdapter().getView(0, null, pane);
        assertEquals("2 mi", ((TextView) row.findViewById(R.id.history_item_textview1)).getText().toString());
        // Tapping the row restores its from unit and value and computes again, giving 2 × 1.609344
        // = 3.218688 km.
        row.performClick();

        assertEquals(7, unit.fromSpinner.getSelectedItemPosition());
        assertEquals("3.218688 km", unit.resultAdapter.getItem(3));
    }

    @Test
    public void unitWithoutAValueListsNothing() {
        MainActivity activity = start("UNIT");
        pressDone(activity);
        // Done with no value leaves the result adapter empty rather than listing zeros.
        assertEquals(0, ((UnitFragment) activity.contentFragment).resultAdapter.getCount());
    }

    private void addThroughTheFab(MainActivity activity, String name, String price, String quantity) {
        activity.fab.performClick();
        idle();
        // The floating button opens the add dialog. The test takes it as the latest dialog and
        // fills its name, price and quantity before pressing the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unitprice_name_edittext)).setText(name);
        ((EditText) dialog.findViewById(R.id.unitprice_price_edittext)).setText(price);
        ((EditText) dialog.findViewById(R.id.unitprice_quantity_edittext)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void ofThreeItemsTheCheapestPerUnitComesFirst() {
        MainActivity activity = start("TOOL");
        addThroughTheFab(activity, "A", "10", "4");
        addThroughTheFab(activity, "B", "6", "3");
        addThroughTheFab(activity, "C", "9", "2");

        ListView list = activity.findViewById(R.id.unitprice_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Unit prices are 10/4 = 2.5, 6/3 = 2 and 9/2 = 4.5, so sorting by price per unit gives B,
        // A, C. B's second line ends in "= 2".
        assertEquals("B", ((UnitPriceDetailTable.UnitPriceDetailRow) list.getAdapter().getItem(0)).name);
        assertEquals("A", ((UnitPriceDetailTable.UnitPriceDetailRow) list.getAdapter().getItem(1)).name);
        assertEquals("C", ((UnitPriceDetailTable.UnitPriceDetailRow) list.getAdapter().getItem(2)).name);
        TextView firstUnitPrice = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertTrue(firstUnitPrice.getText().toString().endsWith("= 2"));
    }

    @Test
    public void toolItemWithoutQuantityIsNotAdded() {
        MainActivity activity = start("TOOL");
        addThroughTheFab(activity, "A", "10", "");

        // A blank quantity gives the input hint toast, and the table stays empty.
        assertEquals(app.getString(R.string.unitprice_alert_input), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UnitPriceDetailTable.getInstance(app).getRows().size());
    }

    @Test
    public void aTapInTheListOpensItsCalculator() {
        MainActivity activity = start("LIST");
        ListView list = activity.findViewById(R.id.calc_list_listview);
        // The list has 18 calculators. Position 15 opens the fuel screen, and the saved last menu
        // then reads 16, so the stored menu number is not the list position.
        assertEquals(18, list.getAdapter().getCount());

        list.performItemClick(null, 15, 15);
        idle();

        assertTrue(activity.contentFragment instanceof FuelFragment);
        assertTrue(activity.contentFragment.isAdded());
        assertEquals(16, AppFormatUtil.getLastMenu(app));
    }
}
