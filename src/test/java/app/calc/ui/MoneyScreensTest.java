/*
 * Starts each money screen with Screens.start and types on the on-screen keypad by matching key
 * labels. It then presses equal and checks the result views, the history pane and the rows reread
 * through a fresh table. The helpers share the activity field that start() sets, so each one acts
 * on the screen most recently started. Reflection in stored() lets one helper read back any
 * history table class.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.DiscountHistoryTable;
import com.bellatia.calc.currency.db.HealthHistoryTable;
import com.bellatia.calc.currency.db.SalaryHistoryTable;
import com.bellatia.calc.currency.db.TipHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Discount, Tip, Health and Salary, started from the setting as the app starts them and typed
 * into on their keypad: done shows the results, saves a history row and lists it in the pane.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    private void start(String menu) {
        // Overwriting activity means a second start in one test points every helper at the new
        // screen.
        activity = Screens.start(menu);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Focuses the field, clears it and types the keys, as presses on the keypad do. */
    private void type(int fieldId, String keys) {
        ((View) activity.findViewById(fieldId)).requestFocus();
        idle();
        // Clearing first makes the keys replace any remembered value instead of adding to it. With
        // an empty keys string the field is only cleared, which the empty-field test relies on.
        press(R.id.keypad_clear);
        KeypadCurrencyView keypad = activity.findViewById(R.id.keypad_view);
        for (char c : keys.toCharArray()) {
            for (TextView key : keypad.keys) {
                // Each character clicks the first key whose label equals it. A character with no
                // matching key is skipped with no error.
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
        idle();
    }

    private void press(int keyId) {
        ((View) activity.findViewById(keyId)).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean keypadShown() {
        return ((View) activity.findViewById(R.id.keypad_view)).getVisibility() == View.VISIBLE;
    }

    /** The texts of the history pane's first row, as the list shows it. */
    private String paneFirstRow() {
        ListView list = activity.rightDrawer.findViewById(R.id.history_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        StringBuilder texts = new StringBuilder();
        // The count of 1 is asserted first, so the texts come only from the single row.
        collect(adapter.getView(0, null, list), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            // A '|' follows every TextView, even an empty one, so an empty label shows as "||", as
            // in the salary net income check.
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The rows read back from the database by a fresh table, as the next start reads them. */
    private ArrayList stored(Class<?> table) throws Exception {
        Statics.reset(table);
        // Reflection needs a static getInstance(Context) and an instance getRows() on the class
        // passed in. If either is missing, the exception propagates out of the test.
        return (ArrayList) table.getMethod("getRows").invoke(table.getMethod("getInstance", android.content.Context.class).invoke(null, app));
    }

    /** Done hid the keypad and showed the results; the back arrow brings the keypad back. */
    private void keypadHidesAndComesBack() {
        assertFalse(keypadShown());
        // Done both hides the keypad and shows the result layout; the back arrow is the way back
        // to input.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.result_layout)).getVisibility());
        press(R.id.keypad_back_imageview);
        assertTrue(keypadShown());
    }

    @Test
    public void discountTakesTaxThenTheRateOff() throws Exception {
        start("DISCOUNT");
        type(R.id.principal_edittext, "100");
        type(R.id.tax_rate_edittext, "10");
        type(R.id.discount_edittext, "20");
        press(R.id.keypad_equal);

        // Tax comes first: 100 plus 10% is 110, and 20% off leaves 88.00. The total rate shows
        // only the 20% discount.
        assertEquals("88.00", text(R.id.result_discount_final_amount_textview));
        assertEquals("20%", text(R.id.result_discount_total_rate_textview));
        DiscountHistoryTable.DiscountHistoryRow row = (DiscountHistoryTable.DiscountHistoryRow) stored(DiscountHistoryTable.class).get(0);
        assertEquals("100", row.principal);
        assertEquals(88, Double.parseDouble(row.finalAmount), 1e-9);
        assertTrue(paneFirstRow(), paneFirstRow().contains("88"));
        keypadHidesAndComesBack();
    }

    @Test
    public void tipIsTakenOnTheBillLessTaxAndSplit() throws Exception {
        start("TIP");
        type(R.id.bill_amount_edittext, "100");
        type(R.id.tip_percent_edittext, "15");
        type(R.id.sales_tax_edittext, "8");
        type(R.id.num_people_edittext, "2");
        press(R.id.keypad_equal);

        // The tip is taken on the bill less its tax: 8% of 100 is 8, and 15% of 92 is 13.80. The
        // total is 113.80, and split between 2 it is 56.90.
        assertEquals("13.80", text(R.id.result_tip_amount_textview));
        assertEquals("113.80", text(R.id.result_total_to_pay_textview));
        assertEquals("56.90", text(R.id.result_total_per_person_textview));
        TipHistoryTable.TipHistoryRow row = (TipHistoryTable.TipHistoryRow) stored(TipHistoryTable.class).get(0);
        assertEquals("100", row.billAmount);
        assertEquals("2", row.numPeople);
        assertTrue(paneFirstRow(), paneFirstRow().contains("100"));
        keypadHidesAndComesBack();
    }

    @Test
    public void healthGivesBmiNavyBodyFatAndIdealWeight() throws Exception {
        start("HEALTH");
        type(R.id.age_edittext, "30");
        type(R.id.height_cm_edittext, "180");
        type(R.id.weight_edittext, "81");
        type(R.id.waist_edittext, "90");
        type(R.id.neck_edittext, "40");
        press(R.id.keypad_equal);

        // 81 / 1.8² = 25 for the BMI. The Navy formula 495 / (1.0324 − 0.19077 × log10(90 − 40) +
        // 0.15456 × log10(180)) − 450 gives 495 / 1.05686 − 450 = 18.37.
        assertEquals("25", text(R.id.result_bmi_textview));
        assertEquals("18.37 %", text(R.id.result_bfp_textview));
        assertEquals("69 kg ~ 79 kg", text(R.id.result_ideal_weight_textview));
        HealthHistoryTable.HealthHistoryRow row = (HealthHistoryTable.HealthHistoryRow) stored(HealthHistoryTable.class).get(0);
        assertEquals("180", row.height);
        assertEquals("81", row.weight);
        assertTrue(paneFirstRow(), paneFirstRow().contains("180"));
        keypadHidesAndComesBack();
    }

    @Test
    public void salaryListsDeductionsAndNetPay() throws Exception {
        start("SALARY");
        type(R.id.salary_amount_edittext, "36000000");
        type(R.id.dependent_family_no_edittext, "1");
        press(R.id.keypad_equal);

        StringBuilder shown = new StringBuilder();
        collect(activity.findViewById(R.id.result_values_layout), shown);
        // The default non-taxable 2,400,000 a year leaves 2,800,000 a month insured: 4.5% pension.
        assertTrue(shown.toString(), shown.toString().contains("National pension|(4.5%)|$126,000|"));
        assertTrue(shown.toString(), shown.toString().contains("Expected monthly net income||$2,640,500|"));
        SalaryHistoryTable.SalaryHistoryRow row = (SalaryHistoryTable.SalaryHistoryRow) stored(SalaryHistoryTable.class).get(0);
        assertEquals("36000000", row.salaryAmount);
        // The pane row begins with the salary in grouped form.
        assertTrue(paneFirstRow(), paneFirstRow().startsWith("36,000,000|"));
        keypadHidesAndComesBack();
    }

    @Test
    public void theMenusCopyAndSaveTakeTheResultOnScreenAndNothingBeforeIt() throws Exception {
        start("TIP");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy_to_clipboard));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_archive));
        // Before any result exists, copy leaves the clipboard empty and archive stores nothing.
        assertFalse(clipboard.hasPrimaryClip());
        assertTrue(stored(TipHistoryTable.class).isEmpty());

        type(R.id.bill_amount_edittext, "100");
        type(R.id.tip_percent_edittext, "15");
        press(R.id.keypad_equal);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_copy_to_clipboard));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_archive));

        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(text(R.id.result_total_to_pay_textview)));
        // Two rows: the first is saved by done and the second by archive, and both are listed in
        // the pane. The latest toast is archive's store confirmation.
        assertEquals(2, stored(TipHistoryTable.class).size());
        assertEquals(2, ((ListView) activity.rightDrawer.findViewById(R.id.history_listview)).getAdapter().getCount());
        assertEquals(app.getString(R.string.unitprice_confirm_store_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyRequiredFieldGivesNoResult() throws Exception {
        start("DISCOUNT");
        type(R.id.principal_edittext, "");
        press(R.id.keypad_equal);
        // An empty price gives its toast, keeps the keypad up and stores nothing.
        assertEquals(app.getString(R.string.alert_discount_original_price), ShadowToast.getTextOfLatestToast());
        assertTrue(keypadShown());
        assertTrue(stored(DiscountHistoryTable.class).isEmpty());

        start("SALARY");
        type(R.id.salary_amount_edittext, "");
        press(R.id.keypad_equal);
        assertTrue(keypadShown());
        // An empty salary adds no result rows and stores nothing, and the keypad stays.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.result_values_layout)).getChildCount());
        assertTrue(stored(SalaryHistoryTable.class).isEmpty());
    }

    @Test
    public void rememberLastInputOffLeavesTheFieldsEmptyOnReturn() {
        start("TIP");
        type(R.id.bill_amount_edittext, "100");
        start("TIP");
        // With the setting at its default, a new start on the same menu shows the last typed bill.
        assertEquals("100", text(R.id.bill_amount_edittext));

        // commit() writes synchronously, so the next start already reads the setting as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_remember_last_input", false).commit();
        start("TIP");
        assertEquals("", text(R.id.bill_amount_edittext));
    }
}
