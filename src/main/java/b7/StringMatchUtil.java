package b7;

import java.util.Locale;

/** Text search of the currency list. */
public final class StringMatchUtil {

    private StringMatchUtil() {
    }

    /** Whether text contains query, ignoring case. */
    public static boolean matches(String text, String query) {
        return text != null && query != null
                && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }
}
