/*
 * Robolectric tests of AppFormatUtil: locale-dependent number and currency formatting, the
 * preference keys its screen savers write, the premium flag, and a yearly salary breakdown. Each
 * locale change is followed by CalcConstants.refresh() before any separator is read or number
 * formatted. restoreLocale puts back the default locale captured when JUnit made this test's
 * instance, then refreshes again so later tests see the usual separators.
 */
package settings;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.CalcConstants;
import prefs.PrefUtils;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppFormatUtilTest {

    private Context ctx;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        CalcConstants.refresh();
    }

    @Test
    public void displayNumbersFollowTheLocaleAndStoredNumbersStayPlain() {
        Locale.setDefault(Locale.GERMANY);
        CalcConstants.refresh();
        assertEquals(',', CalcConstants.DECIMAL_SEPARATOR);
        assertEquals('.', CalcConstants.GROUPING_SEPARATOR);
        // 1234567.891 at 2 places becomes 1234567.89, grouped with '.' and split with ',' under
        // the German locale. formatDecimal keeps '.' and drops the trailing zero, giving the plain
        // stored form.
        assertEquals("1.234.567,89", AppFormatUtil.formatNumber(1234567.891, 2, false));
        assertEquals("1.234,50€", AppFormatUtil.formatCurrency(1234.5));
        assertEquals("1234.5", AppFormatUtil.formatDecimal(1234.5, 2));

        Locale.setDefault(Locale.US);
        CalcConstants.refresh();
        assertEquals('.', CalcConstants.DECIMAL_SEPARATOR);
        assertEquals("1,234,567.89", AppFormatUtil.formatNumber(1234567.891, 2, false));
        // The US locale swaps the separators and puts the currency symbol in front, where the
        // German locale put it after the amount.
        assertEquals("$1,234.50", AppFormatUtil.formatCurrency(1234.5));
    }

    @Test
    public void screenSaversWriteTheKeysTheScreensReadAndNullKeepsAValue() {
        // The second call's nulls leave the first call's principal "100" in place. The rate is
        // given by neither call, so its key is never written. The stored type reads DISCOUNT_RATE
        // after both calls.
        AppFormatUtil.setLastDiscount(ctx, 2, "100", null, null, null, null, null, null, null, null, null, null, null);
        AppFormatUtil.setLastDiscount(ctx, 0, null, "10", null, "c", null, null, null, null, null, null, null, null);
        AppFormatUtil.setLastSalaryKeypadState(ctx, true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        assertEquals("DISCOUNT_RATE", prefs.getString("last_discount_calc_type", null));
        assertEquals("100", prefs.getString("last_discount_principal", null));
        assertEquals("10", prefs.getString("last_discount_tax_rate", null));
        assertEquals("c", prefs.getString("last_discount_unit", null));
        assertFalse(prefs.contains("last_discount_rate"));
        assertTrue(PrefUtils.getBoolean(ctx, 0, "last_salary_keypad_state", false));
    }

    @Test
    public void premiumOnlyAfterThePurchaseScreensFlag() {
        assertFalse(AppFormatUtil.isPremium(ctx));
        // MyIabActivity writes the flag through its own editor
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("apple", true).apply();
        assertTrue(AppFormatUtil.isPremium(ctx));
        // isPremium follows the "apple" boolean in the default preferences, and setPremium(false)
        // turns premium off again.
        AppFormatUtil.setPremium(ctx, false);
        assertFalse(AppFormatUtil.isPremium(ctx));
    }

    @Test
    public void salaryFromAnAnnualAmountWithNonTaxablePayAndAChild() {
        // 38,400,000 a year with 2,400,000 non-taxable: 3,200,000 a month, 3,000,000 taxable.
        // pension 4.5% = 135,000; health 3.545% = 106,350; long-term care 12.95% of it = 13,772 -> 13,770;
        // employment 0.9% = 27,000.
        // Pay 36,000,000; earned income deduction 7,500,000 + 15% of 21,000,000 = 10,650,000;
        // base 36,000,000 - 10,650,000 - 2 x 1,500,000 - 12 x 135,000 = 20,730,000;
        // tax 6% of 14,000,000 + 15% of 6,730,000 = 1,849,500; earned income credit
        // 715,000 + 30% of 549,500 = 879,850, limited to 740,000 - 0.008 x 3,000,000 = 716,000;
        // one child 150,000; (1,849,500 - 716,000 - 150,000) / 12 = 81,958 -> 81,950; local 8,190.
        HashMap<String, Double> result = AppFormatUtil.calculateSalary(1, 38400000, 2, 1, 2400000);
        assertEquals(38400000, result.get("incomeY"), 0.001);
        assertEquals(3200000, result.get("incomeM"), 0.001);
        assertEquals(135000, result.get("nationalPensionM"), 0.001);
        assertEquals(106350, result.get("healthInsuranceM"), 0.001);
        assertEquals(13770, result.get("longCareInsuranceM"), 0.001);
        assertEquals(27000, result.get("employmentInsuranceM"), 0.001);
        assertEquals(81950, result.get("settledTaxAmountM"), 0.001);
        // Local income tax is 10% of 81,950, which is 8,195, cut down to the ten below, as the
        // other amounts are.
        assertEquals(8190, result.get("localIncomeTaxM"), 0.001);
        // The deductions add up as 135,000 + 106,350 + 13,770 + 27,000 + 81,950 + 8,190 = 372,260.
        // The net monthly pay is 3,200,000 - 372,260 = 2,827,740, and 12 times that is 33,932,880.
        assertEquals(372260, result.get("deductionSum"), 0.001);
        assertEquals(2827740, result.get("netIncomeM"), 0.001);
        assertEquals(33932880, result.get("netIncomeY"), 0.001);
    }
}
