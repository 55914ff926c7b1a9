package app.ads;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The decimal and grouping separators of the current locale, as the calculator screens show
 * them. refresh() reloads them after a locale change.
 */
public final class CalcConstants {
    public static char DECIMAL_SEPARATOR;
    public static char GROUPING_SEPARATOR;

    static {
        refresh();
    }

    public static void refresh() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        DECIMAL_SEPARATOR = symbols.getDecimalSeparator();
        GROUPING_SEPARATOR = symbols.getGroupingSeparator();
    }
}
