package settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.billing.BillingClientLifecycle;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.SalaryHistoryTable;

import app.calc.core.data.discount.model.DiscountCalc;
import app.calc.ui.main.finance.tools.InterestCalculator;
import app.calc.ui.main.finance.tools.LoanCalculator;
import prefs.PrefUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's settings and saved screen state, and the number formatting every screen uses. All
 * values live in the default SharedPreferences file, under the keys the screens read back.
 * Numbers for display follow the locale; numbers for storage are plain ("1234.5").
 */
public final class AppFormatUtil {
    /** The application context last handed in, for the formatters that take none (currency unit, number format). */
    private static Context sAppContext;

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Reads an int setting that a ListPreference may have stored as a string. */
    private static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        try {
            return value instanceof Number ? ((Number) value).intValue()
                    : value != null ? Integer.parseInt(value.toString()) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    // ---- premium and start-up ----

    /** The flag the purchase screen writes ("apple"). */
    public static boolean isPremium(Context context) {
        return PrefUtils.getBoolean(context, 0, "apple", false);
    }

    public static void setPremium(Context context, boolean premium) {
        putBoolean(context, "apple", premium);
    }

    /** A restored purchase: premium while Play Billing reports it purchased. */
    public static void savePurchase(Context context, Purchase purchase) {
        setPremium(context, BillingClientLifecycle.isPurchased(purchase));
    }

    /** Whether the drawer menu lists the purchase entry ("close"); a premium user may delete it. */
    public static boolean isPurchaseMenuShown(Context context) {
        return PrefUtils.getBoolean(context, 0, "purchase_menu_shown", false);
    }

    public static void setPurchaseMenuShown(Context context, boolean shown) {
        putBoolean(context, "purchase_menu_shown", shown);
    }

    /** 1-based menu number as in MainActivity.fragmentForMenu; first run: this app's own menu, the converter. */
    public static int getLastMenu(Context context) {
        return getInt(context, "last_menu", 10);
    }

    public static int getKeypadSound(Context context) {
        return getInt(context, "setting_keypad_sound", 0);
    }

    public static int getRunCount(Context context) {
        return getInt(context, "run_count", 0);
    }

    /** Schedules the next new-apps popup a week from now. */
    public static void initNewAppAdsTime(Context context) {
        prefs(context).edit().putLong("new_app_ads_next_req_time", System.currentTimeMillis() + 7 * 86400000L).apply();
    }

    /** Interstitials start once the ads config is decided and a day has passed since the install. */
    public static boolean isInterstitialEnabled(Context context) {
        long installTime = prefs(context).getLong("install_time", 0);
        return PrefUtils.getBoolean(context, 0, "remote_config_ads_decided", false)
                && installTime > 0 && System.currentTimeMillis() - installTime >= 86400000L;
    }

    /** Stops the review popup. */
    public static void markReviewDone(Context context) {
        putBoolean(context, "no_more_review_popup", true);
    }

    // ---- colours ----

    public static int getThemeColor(Context context) {
        return getInt(context, "setting_theme_color", 0xFF1976D2);
    }

    public static int getBackgroundColor(Context context) {
        return getInt(context, "setting_bg_color", 0xFFFFFFFF);
    }

    // ---- settings ----

    public static boolean isRememberLastInput(Context context) {
        return PrefUtils.getBoolean(context, 0, "setting_remember_last_input", true);
    }

    public static boolean isSaveToastHidden(Context context) {
        return PrefUtils.getBoolean(context, 0, "setting_hide_save_toast", false);
    }

    public static boolean isEditOnList(Context context) {
        return PrefUtils.getBoolean(context, 0, "show_edit_on_list", false);
    }

    /** Keeps the calculator's and the time calculator's formula between visits. */
    public static boolean isSaveFormula(Context context) {
        return PrefUtils.getBoolean(context, 0, "setting_save_formula", true);
    }

    /** 2 shows the currency unit in the shopping item screen, 1 plain numbers. */
    public static int getNumberFormat() {
        return sAppContext == null ? 2 : getInt(sAppContext, "setting_number_format", 2);
    }

    // ---- locale ----

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isKorean() {
        return "ko".equals(getLocale().getLanguage());
    }

    // ---- currency ----

    /** Decimal digits of the locale's currency (2 for USD and EUR, 0 for KRW and JPY). */
    public static int getDecimalPlaces() {
        try {
            int digits = Currency.getInstance(getLocale()).getDefaultFractionDigits();
            return digits < 0 ? 2 : digits;
        } catch (IllegalArgumentException e) {
            return 2;
        }
    }

    /** "my currency": {text before, text after} the amount; stored as "before|after", null = the locale's. */
    public static String[] getCurrencyFormats(String format) {
        if (format == null) {
            NumberFormat nf = NumberFormat.getCurrencyInstance(getLocale());
            String prefix = nf instanceof DecimalFormat ? ((DecimalFormat) nf).getPositivePrefix() : "";
            String suffix = nf instanceof DecimalFormat ? ((DecimalFormat) nf).getPositiveSuffix() : "";
            format = prefix + "|" + suffix;
        }
        String[] units = Arrays.copyOf(format.replaceAll("[\\s\\u00a0\\u202f]", "").split("\\|", -1), 2);
        if (units[1] == null) units[1] = "";
        return units;
    }

    public static String[] getCurrencyUnits(Context context) {
        return getCurrencyFormats(prefs(context).getString("setting_my_currency", null));
    }

    /** Recently picked currency codes, oldest first. */
    public static ArrayList<String> getRecentCurrencyCodes(Context context) {
        ArrayList<String> codes = new ArrayList<>();
        for (String code : prefs(context).getString("recent_currency_codes", "").split(",")) {
            if (code.length() > 0) codes.add(code);
        }
        return codes;
    }

    /** Makes code the newest recent currency code, keeping the last five. */
    public static void addRecentCurrencyCode(Context context, String code) {
        ArrayList<String> codes = getRecentCurrencyCodes(context);
        codes.remove(code);
        codes.add(code);
        while (codes.size() > 5) codes.remove(0);
        putString(context, "recent_currency_codes", TextUtils.join(",", codes));
    }

    // ---- number formatting ----

    private static String format(double value, int minDigits, int maxDigits) {
        NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
        nf.setMinimumFractionDigits(minDigits);
        nf.setMaximumFractionDigits(maxDigits);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(value);
    }

    /** Grouped, with exactly digits decimals, and with the currency unit when unit is set. */
    public static String formatNumber(double value, int digits, boolean unit) {
        String text = format(value, digits, digits);
        if (!unit) return text;
        String[] units = sAppContext != null ? getCurrencyUnits(sAppContext) : getCurrencyFormats(null);
        return units[0] + text + units[1];
    }

    public static String formatCurrency(double value) {
        return formatNumber(value, getDecimalPlaces(), true);
    }

    /** Grouped, with at most digits decimals. */
    public static String formatNumber(double value, int digits) {
        return format(value, 0, digits);
    }

    public static String formatNumber(double value) {
        return formatNumber(value, 10);
    }

    /** Plain, with at most digits decimals. */
    public static String formatDecimal(double value, int digits) {
        return toPlainString(round(value, digits));
    }

    public static String formatDecimal(double value) {
        return formatDecimal(value, 10);
    }

    /** Plain, without trailing zeros: 12.0 gives "12". */
    public static String toPlainString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Plain, with exactly scale decimals. */
    public static String toScaledString(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounds half up to digits decimals. */
    public static double round(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** Parses a plain number; null, empty or malformed text gives defValue. */
    public static double parseDouble(String text, double defValue) {
        try {
            return text == null || text.trim().isEmpty() ? defValue : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double parseDouble(String text) {
        return parseDouble(text, 0);
    }

    // ---- calculator ----

    /** Result decimals chosen in the calculator's menu, 0 to 15. */
    public static int getDecimalPlaces(Context context) {
        return getInt(context, "calc_num_of_decimals", 15);
    }

    public static String getSavedFormula(Context context) {
        return prefs(context).getString("last_calc_formula", "");
    }

    public static void setSavedFormula(Context context, String formula) {
        putString(context, "last_calc_formula", formula);
    }

    /** "Deg" or "Rad". */
    public static String getAngleMode(Context context) {
        return prefs(context).getString("deg_rad_switch", "Deg");
    }

    public static BigDecimal getMemoryValue(Context context) {
        try {
            return new BigDecimal(prefs(context).getString("calc_memory_value", "0"));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The last operator and operand ("+5"), which "=" repeats. */
    public static void setLastOpAndNum(Context context, String opAndNum) {
        putString(context, "last_op_and_num", opAndNum);
    }

    /** Marks that the formula field holds a result. */
    public static void setResultApplied(Context context, boolean applied) {
        putBoolean(context, "calc_result_applied", applied);
    }

    // ---- time calculator ----

    public static String getLastTimeFormula(Context context) {
        return prefs(context).getString("last_time_formula", "");
    }

    /** The base date the time calculator adds to; now until one is set. */
    public static Calendar getBaseDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        long time = prefs(context).getLong("time_base_date", 0);
        if (time != 0) calendar.setTimeInMillis(time);
        return calendar;
    }

    public static void addTime(Calendar calendar, double seconds) {
        calendar.setTimeInMillis(calendar.getTimeInMillis() + Math.round(seconds * 1000));
    }

    /**
     * Seconds written in the time calculator's own notation, from largestUnit down: 5400 with 'h'
     * gives "1h30m", with 'm' "90m". Zero parts are left out; a negative time starts with "–".
     */
    public static String formatValue(Context context, double seconds, char largestUnit) {
        final String units = "YWDhms";
        final long[] unitSeconds = {31536000, 604800, 86400, 3600, 60, 1};
        StringBuilder sb = new StringBuilder();
        double rest = round(Math.abs(seconds), 3);
        for (int i = Math.max(0, units.indexOf(largestUnit)); i < units.length(); i++) {
            double count = i < units.length() - 1 ? Math.floor(rest / unitSeconds[i]) : round(rest, 3);
            rest -= count * unitSeconds[i];
            if (count != 0 || (i == units.length() - 1 && sb.length() == 0)) {
                sb.append(formatNumber(count, 3)).append(units.charAt(i));
            }
        }
        return (seconds < 0 ? "\u2013" : "") + sb;
    }

    // ---- saved screen state (a null value or a 0 type keeps what is stored) ----

    private static void saveStrings(Context context, String prefix, String keys, String... values) {
        SharedPreferences.Editor editor = prefs(context).edit();
        String[] names = keys.split(" ");
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) editor.putString(prefix + names[i], values[i]);
        }
        editor.apply();
    }

    /** The name stored for a 1-based type number; 0 gives null. */
    private static String name(Object[] types, int type) {
        return type == 0 ? null : types[type - 1].toString();
    }

    private static String[] join(String[] tail, String... head) {
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** values: principal, tax rate, rate, unit, extra rate, its unit, minus amount, final amount, extra 2, unit, extra 3, unit. */
    public static void setLastDiscount(Context context, int calcType, String... values) {
        saveStrings(context, "last_discount_", "calc_type principal tax_rate rate unit rate_extra unit_extra minus_amount"
                        + " final_amount rate_extra_2 unit_extra_2 rate_extra_3 unit_extra_3",
                join(values, name(DiscountCalc.CalcType.values(), calcType)));
    }

    /** values: age, gender, height cm, its unit, weight kg, its unit, then waist, neck and hip cm, each with its unit. */
    public static void saveLastHealthValues(Context context, String... values) {
        saveStrings(context, "last_health_", "age gender height_cm height_unit weight_kg weight_unit"
                + " waist_cm waist_unit neck_cm neck_unit hip_cm hip_unit", values);
    }

    /** values: amount, period, rate, tax rate, ignore first month, amount 2, initial option shown, monthly deposit, period unit. */
    public static void saveInterestInput(Context context, int savingsType, int interestType, int calcType, String... values) {
        saveStrings(context, "last_interest_", "savings_type interest_type calc_type amount period rate tax_rate"
                        + " ignore_first_month amount2 initial_option_show monthly_deposit period_unit",
                join(values, name(InterestCalculator.SavingsType.values(), savingsType),
                        name(InterestCalculator.InterestType.values(), interestType),
                        name(InterestCalculator.CalcType.values(), calcType)));
    }

    /** values: grace period, principal, period, interest rate, period unit, grace period unit. */
    public static void saveLastLoanInputs(Context context, int repayType, String... values) {
        saveStrings(context, "last_loan_", "repay_type grace_period principal period int_rate period_unit grace_period_unit",
                join(values, name(LoanCalculator.SavingsType.values(), repayType)));
    }

    /** type 1 annual, 2 monthly; values: amount, dependents, children under 20, non-taxable amount. */
    public static void saveSalaryInputs(Context context, int type, String... values) {
        saveStrings(context, "last_salary_", "type amount dependent_family_no under_20_children_no non_taxable_amount",
                join(values, name(new String[]{"SALARY_ANNUAL", "SALARY_MONTHLY"}, type)));
    }

    /** Whether each screen last showed its results (keypad hidden). */
    public static void setLastDiscountKeypadState(Context context, boolean resultShown) {
        putBoolean(context, "last_discount_keypad_state", resultShown);
    }

    public static void saveInterestKeypadState(Context context, boolean resultShown) {
        putBoolean(context, "last_interest_keypad_state", resultShown);
    }

    public static void setLastSalaryKeypadState(Context context, boolean resultShown) {
        putBoolean(context, "last_salary_keypad_state", resultShown);
    }

    public static void setLastTimeKeypadState(Context context, boolean resultShown) {
        putBoolean(context, "last_time_keypad_state", resultShown);
    }

    // ---- salary ----

    /** Korean amount in 억/만 units: "123456789" gives "1억 2,345만 6,789원"; empty for none. */
    public static String formatSimpleAmount(String amount) {
        long value = (long) parseDouble(amount);
        if (value <= 0) return "";
        long[] parts = {value / 100000000, value / 10000 % 10000, value % 10000};
        String[] names = {"억 ", "만 ", ""};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] > 0) sb.append(formatNumber(parts[i], 0)).append(names[i]);
        }
        return sb.toString().trim() + "원";
    }

    public static double toMonthly(Double value, int digits) {
        return value == null ? 0 : round(value, digits);
    }

    /** Truncates to 10 won, as premiums and withheld taxes are. */
    private static double tenWon(double amount) {
        return Math.floor(amount / 10 + 1e-6) * 10;
    }

    /**
     * Korean monthly net pay. type 1 = annual amounts, 2 = monthly; dependents count the earner and
     * the children. Social insurance on the taxable pay: national pension 4.5% (base capped at
     * 6,170,000 a month), health 3.545%, long-term care 12.95% of health, employment 0.9%. Income
     * tax as the simplified withholding table is derived: annual pay less the earned income
     * deduction, 1,500,000 per dependent and the pension paid; the progressive rates; less the
     * earned income tax credit and the child credit; a twelfth of it. Local income tax is 10% of it.
     */
    public static HashMap<String, Double> calculateSalary(int type, double salary, int dependents, int children, double nonTaxable) {
        double incomeM = type == 1 ? salary / 12 : salary;
        double taxableM = Math.max(0, incomeM - (type == 1 ? nonTaxable / 12 : nonTaxable));
        double pension = tenWon(Math.min(taxableM, 6170000) * 0.045);
        double health = tenWon(taxableM * 0.03545);
        double longCare = tenWon(health * 0.1295);
        double employment = tenWon(taxableM * 0.009);

        double pay = taxableM * 12;
        double earnedDeduction = pay <= 5e6 ? pay * 0.7 : pay <= 15e6 ? 3.5e6 + (pay - 5e6) * 0.4
                : pay <= 45e6 ? 7.5e6 + (pay - 15e6) * 0.15 : pay <= 100e6 ? 12e6 + (pay - 45e6) * 0.05
                : Math.min(20e6, 14.75e6 + (pay - 100e6) * 0.02);
        double base = Math.max(0, pay - earnedDeduction - 1.5e6 * dependents - pension * 12);
        double[] limits = {14e6, 50e6, 88e6, 150e6, 300e6, 500e6, 1000e6, Double.MAX_VALUE};
        double[] rates = {0.06, 0.15, 0.24, 0.35, 0.38, 0.40, 0.42, 0.45};
        double tax = 0;
        for (int i = 0; i < limits.length; i++) {
            tax += Math.max(0, Math.min(base, limits[i]) - (i == 0 ? 0 : limits[i - 1])) * rates[i];
        }
        double credit = tax <= 1.3e6 ? tax * 0.55 : 715000 + (tax - 1.3e6) * 0.3;
        double creditLimit = pay <= 33e6 ? 740000 : pay <= 70e6 ? Math.max(660000, 740000 - (pay - 33e6) * 0.008)
                : pay <= 120e6 ? Math.max(500000, 660000 - (pay - 70e6) * 0.5) : Math.max(200000, 500000 - (pay - 120e6) * 0.5);
        double childCredit = children <= 0 ? 0 : children == 1 ? 150000 : 350000 + (children - 2) * 300000;
        double incomeTax = tenWon(Math.max(0, tax - Math.min(credit, creditLimit) - childCredit) / 12);
        double localTax = tenWon(incomeTax * 0.1);

        double deductions = pension + health + longCare + employment + incomeTax + localTax;
        HashMap<String, Double> result = new HashMap<>();
        result.put("incomeY", incomeM * 12);
        result.put("incomeM", incomeM);
        result.put("nationalPensionM", pension);
        result.put("healthInsuranceM", health);
        result.put("longCareInsuranceM", longCare);
        result.put("employmentInsuranceM", employment);
        result.put("settledTaxAmountM", incomeTax);
        result.put("localIncomeTaxM", localTax);
        result.put("deductionSum", deductions);
        result.put("netIncomeY", (incomeM - deductions) * 12);
        result.put("netIncomeM", incomeM - deductions);
        return result;
    }

    /** The salary screen's result rows: label and calculateSalary key, in the screen's order. */
    private static final int[] SALARY_LABELS = {R.string.salary_type_annual, R.string.salary_type_monthly,
            R.string.salary_national_pension, R.string.salary_health_insurance, R.string.salary_long_care_insurance,
            R.string.salary_employment_insurance, R.string.salary_earned_income_tax, R.string.salary_local_income_tax,
            R.string.salary_deduction_sum, R.string.salary_exp_annual_income, R.string.salary_exp_monthly_income};
    private static final String[] SALARY_KEYS = {"incomeY", "incomeM", "nationalPensionM", "healthInsuranceM",
            "longCareInsuranceM", "employmentInsuranceM", "settledTaxAmountM", "localIncomeTaxM", "deductionSum",
            "netIncomeY", "netIncomeM"};

    /** The salary share text: the inputs of row, a blank line, then the result rows of calculateSalary. */
    public static String shareResult(Activity activity, SalaryHistoryTable.SalaryHistoryRow row, HashMap result) {
        if (row == null || result == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(row.type == 1 ? R.string.salary_type_annual : R.string.salary_type_monthly))
                .append(": ").append(formatNumber(parseDouble(row.salaryAmount), 0, true))
                .append('\n').append(activity.getString(R.string.salary_dependent_family_no))
                .append(": ").append(formatNumber(Math.max(1, (int) parseDouble(row.dependentFamilyNo)), 0))
                .append('\n').append(activity.getString(R.string.salary_under_20_children_no))
                .append(": ").append(formatNumber(parseDouble(row.under20ChildrenNo), 0))
                .append('\n').append(activity.getString(R.string.salary_non_taxable_amount))
                .append(": ").append(formatNumber(parseDouble(row.nonTaxableAmount), 0, true)).append('\n');
        for (int i = 0; i < SALARY_KEYS.length; i++) {
            Double value = (Double) result.get(SALARY_KEYS[i]);
            sb.append(i == 0 ? "\n" : "").append(activity.getString(SALARY_LABELS[i])).append(": ")
                    .append(formatNumber(value == null ? 0 : value, 0, true)).append('\n');
        }
        return sb.toString().trim();
    }

    // ---- misc ----

    /** One pulse: grows to scale and fades to alpha, then back. */
    public static Animation createPulseAnimation(float scale, float alpha) {
        AnimationSet set = new AnimationSet(true);
        Animation[] parts = {new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), new AlphaAnimation(1f, alpha)};
        for (Animation part : parts) {
            part.setDuration(150);
            part.setRepeatCount(1);
            part.setRepeatMode(Animation.REVERSE);
            set.addAnimation(part);
        }
        return set;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
