package prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

/** Reads the app's settings, which all live in the default SharedPreferences file. */
public final class PrefUtils {

    /** mode is the callers' SharedPreferences mode (0, MODE_PRIVATE); the file is always the default one. */
    public static boolean getBoolean(Context context, int mode, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
