package format;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.text.NumberFormat;

import app.calc.core.data.discount.model.DiscountCalc;
import app.calc.ui.main.finance.tools.InterestCalculator;
import app.calc.ui.main.finance.tools.LoanCalculator;

/**
 * Text pieces of the result and share texts, the default preferences' editor, and the readers of
 * the type names the screens store: each gives the name's ordinal + 1, the first type for an
 * unknown name.
 */
public final class FormatUtils {

    /** The salary screen's types, in the order of salary_type_array. */
    private static final String[] SALARY_TYPES = {"SALARY_ANNUAL", "SALARY_MONTHLY"};
    private static final String[] STORES = {"GOOGLEPLAY"};

    private FormatUtils() {
    }

    public static SharedPreferences.Editor getEditor(Context context, int mode) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /** The name of the app store, numbered from 1. */
    public static String storeName(int store) {
        return STORES[store - 1];
    }

    public static int parseSavingsType(String name) {
        return parse(name, InterestCalculator.SavingsType.values());
    }

    public static int parseInterestType(String name) {
        return parse(name, InterestCalculator.InterestType.values());
    }

    public static int parseRepayType(String name) {
        return parse(name, LoanCalculator.SavingsType.values());
    }

    /** The interest and the discount screens store their calc types here; their names differ. */
    public static int parseCalcType(String name) {
        return parse(name, DiscountCalc.CalcType.values(), InterestCalculator.CalcType.values());
    }

    public static int parseSalaryType(String name) {
        return parse(name, SALARY_TYPES);
    }

    private static int parse(String name, Object[]... typeLists) {
        for (Object[] types : typeLists) {
            for (int i = 0; i < types.length; i++) {
                if (types[i].toString().equals(name)) {
                    return i + 1;
                }
            }
        }
        return 1;
    }

    /** Appends the string resource and the suffix to the builder. */
    public static StringBuilder appendString(Context context, int resId, StringBuilder builder, String suffix) {
        return builder.append(context.getString(resId)).append(suffix);
    }

    /** The text followed by the string resource. */
    public static String appendString(Context context, int resId, String text) {
        return text + context.getString(resId);
    }

    /**
     * Appends the value with at most the given decimals (grouped, in the default locale's
     * separators) and the suffix, and returns the builder's text.
     */
    public static String appendDecimal(double value, int decimals, StringBuilder builder, String suffix) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(decimals);
        return builder.append(format.format(value)).append(suffix).toString();
    }

    public static StringBuilder appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
