/*
 * Drives the interest and loan screens by focusing their MultiEditText fields and typing digits.
 * It then calls the keypad listener's done callback directly and reads the result text views, the
 * history tables and the loan schedule adapter. Worked sums for each case are checked against the
 * numbers the screens print. Empty amounts are checked to give a toast, keep the keypad or focus,
 * and save no row.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.InterestHistoryTable;
import com.bellatia.calc.currency.db.LoanHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adapter.LoanTableItem;
import app.calc.ui.main.finance.tools.InterestCalculator;

@RunWith(RobolectricTestRunner.class)
public class InterestLoanTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    /** Starts the app on this menu, as the launch setting does. */
    private MainActivity start(String menu) {
        MainActivity activity = Screens.start(menu);
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Focuses the field and types on the keypad. */
    private void type(MultiEditText field, String digits) {
        // The looper is idled after the focus change so that change is handled before typeDigits
        // writes into the field.
        field.requestFocus();
        idle();
        field.typeDigits(digits);
    }

    private double value(View root, int id) {
        // Every character except digits, '.' and '-' is dropped, so a shown "$1,278.00" parses as
        // 1278.0 whatever grouping or currency sign the screen adds.
        return Double.parseDouble(((android.widget.TextView) root.findViewById(id)).getText().toString().replaceAll("[^0-9.\\-]", ""));
    }

    @Test
    public void installmentSavingsWithSimpleInterestGivesItsMaturityAndIsListed() {
        InterestFragment screen = (InterestFragment) start("INTEREST").contentFragment;
        type(screen.depositEditText, "100");
        type(screen.periodEditText, "12");
        type(screen.interestRateEditText, "12");
        // Done is triggered on the listener itself rather than by clicking a key view.
        screen.keypadView.keypadListener.onKeypadDone();
        idle();

        // 100 a month for 12 months at 12%: interest 100 × 0.01 × (12 + 11 + ... + 1) = 78.
        View root = screen.getView();
        assertEquals(1200, value(root, R.id.total_principal_textview), 0.001);
        assertEquals(78, value(root, R.id.pre_tax_interest_textview), 0.001);
        assertEquals(1278, value(root, R.id.total_savings_textview), 0.001);
        assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());

        InterestHistoryTable table = InterestHistoryTable.getInstance(app);
        assertEquals(1, table.count(app));
        InterestHistoryTable.InterestHistoryRow row = (InterestHistoryTable.InterestHistoryRow) table.getRows().get(0);
        // The history row keeps the chosen enum types and stores the total as a plain string
        // without grouping.
        assertEquals(InterestCalculator.SavingsType.INSTALLMENT_SAVINGS, row.savingsType);
        assertEquals(InterestCalculator.InterestType.SIMPLE, row.interestType);
        assertEquals("1278", row.totalSavings);
        InterestHistoryFragment pane = (InterestHistoryFragment) screen.historyFragment;
        // The history pane's adapter lists the saved row, and its list view is shown.
        assertEquals(1, pane.historyAdapter.getCount());
        assertEquals(View.VISIBLE, pane.historyListView.getVisibility());
    }

    @Test
    public void solvingForThePeriodInYearsWritesYears() {
        InterestFragment screen = (InterestFragment) start("INTEREST").contentFragment;
        // The spinner positions choose which value is solved and the period unit. idle() lets the
        // selections be handled before any field is typed.
        screen.calcTypeSpinner.setSelection(3);
        screen.periodUnitSpinner.setSelection(1);
        idle();
        type(screen.depositEditText, "1278");
        type(screen.interestRateEditText, "12");
        // 100 a month reaching 1278 at 12% simple interest takes 12 months: one year.
        type(screen.monthlyDepositEditText, "100");
        screen.keypadView.keypadListener.onKeypadDone();
        idle();
        // The solved period is written back into the period field as 1 in the chosen unit, not as
        // 12 months.
        assertEquals(1, screen.periodEditText.getDouble(0.0), 0.001);
    }

    @Test
    public void depositWithSimpleInterestPaysTaxOnTheInterest() {
        InterestFragment screen = (InterestFragment) start("INTEREST").contentFragment;
        // The position chosen here is checked at the end as SavingsType.values()[1] on the stored
        // row.
        screen.savingsTypeSpinner.setSelection(1);
        idle();
        type(screen.depositEditText, "1000");
        type(screen.periodEditText, "12");
        type(screen.interestRateEditText, "12");
        type(screen.taxRateEditText, "15");
        screen.keypadView.keypadListener.onKeypadDone();
        idle();

        // 1000 for a year at 12% earns 120, less 15% tax: 18, so 1102 after tax.
        View root = screen.getView();
        assertEquals(120, value(root, R.id.pre_tax_interest_textview), 0.001);
        assertEquals(18, value(root, R.id.taxes_textview), 0.001);
        assertEquals(102, value(root, R.id.after_tax_interest_textview), 0.001);
        assertEquals(1102, value(root, R.id.total_savings_textview), 0.001);
        InterestHistoryTable.InterestHistoryRow row = (InterestHistoryTable.InterestHistoryRow)
                InterestHistoryTable.getInstance(app).getRows().get(0);
        assertEquals(InterestCalculator.SavingsType.values()[1], row.savingsType);
    }

    @Test
    public void levelPaymentLoanGivesTheStandardPaymentAndATableEndingAtZero() {
        LoanFragment screen = (LoanFragment) start("LOAN").contentFragment;
        type(screen.principalEdit, "10000000");
        type(screen.periodEdit, "12");
        type(screen.interestRateEdit, "5");
        screen.keypadView.keypadListener.onKeypadDone();
        idle();

        assertEquals(12, screen.scheduleAdapter.getCount());
        LoanTableItem first = (LoanTableItem) screen.scheduleAdapter.getItem(0);
        // 10,000,000 at 5% a year over 12 months: with r = 0.05 / 12, the level payment P × r / (1
        // − (1 + r)^−12) rounds to 856,075. The schedule has one row per month numbered from 1,
        // and the last balance is exactly 0.
        assertEquals(856075, Math.round(first.payment));
        assertEquals(1, first.number);
        LoanTableItem last = (LoanTableItem) screen.scheduleAdapter.getItem(11);
        assertEquals(0, last.balance, 0.0);
        // The same payment is printed in the inputs layout's monthly payment view, and the run
        // saves one loan history row.
        assertEquals(856075, Math.round(value(screen.inputsLayout, R.id.monthly_payment_textview)));
        assertEquals(1, LoanHistoryTable.getInstance(app).count(app));
        // The exported table text begins with U+FEFF, the Unicode byte order mark.
        assertTrue(LoanFragment.buildTableText(screen, 1).startsWith("\uFEFF"));
    }

    @Test
    public void anEmptyAmountIsRefusedWithoutACrash() {
        InterestFragment interest = (InterestFragment) start("INTEREST").contentFragment;
        type(interest.periodEditText, "12");
        type(interest.interestRateEditText, "12");
        interest.keypadView.keypadListener.onKeypadDone();
        idle();
        // A missing deposit gives its alert toast and leaves the keypad open for input, and no
        // history row is saved.
        assertEquals(app.getString(R.string.alert_deposit_amount), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, interest.keypadView.getVisibility());
        assertEquals(0, InterestHistoryTable.getInstance(app).count(app));

        // A second start in the same test opens the loan screen on a fresh activity, while the
        // database keeps its state.
        LoanFragment loan = (LoanFragment) start("LOAN").contentFragment;
        type(loan.periodEdit, "12");
        type(loan.interestRateEdit, "5");
        loan.keypadView.keypadListener.onKeypadDone();
        idle();
        assertEquals(app.getString(R.string.alert_loan_principal_amount), ShadowToast.getTextOfLatestToast());
        // A missing principal gives its toast, moves focus to the principal field and saves
        // nothing.
        assertTrue(loan.principalEdit.isFocused());
        assertEquals(0, LoanHistoryTable.getInstance(app).count(app));
    }
}
