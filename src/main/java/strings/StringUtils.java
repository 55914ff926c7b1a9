package strings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Preference writes and the string joins that the screens build their texts with. The mode
 * argument of the preference writers is ignored: all settings live in the default preferences.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static void putBoolean(Context context, int mode, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** Joins the parts in order; a StringBuilder part contributes its current text. */
    public static String concat(CharSequence... parts) {
        return appendAndBuild(new StringBuilder(), parts);
    }

    /** Appends the parts to the builder and returns its whole text. */
    public static String appendAndBuild(StringBuilder builder, CharSequence... parts) {
        for (CharSequence part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder builderOf(CharSequence... parts) {
        return new StringBuilder(concat(parts));
    }
}
