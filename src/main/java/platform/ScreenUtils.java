/*
 * Static helpers that read the screen's orientation, size class and display metrics, along with a
 * few capability flags keyed on the API level and calls that show and hide the soft keyboard. Size
 * and metrics come from Resources.getSystem(), so they describe the whole display rather than a
 * window or the app's own configuration. Orientation uses the context passed in.
 */
package platform;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** What the device and its screen allow, and the soft keyboard. */
public final class ScreenUtils {

    /** Backgrounds can be tinted with a colour filter. */
    public static boolean canTintBackground = true;

    /** Window.setStatusBarColor exists (API 21). */
    public static boolean canColorStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** TextView.setShowSoftInputOnFocus exists (API 21). */
    public static boolean showSoftInputOnFocus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static boolean networkCheckFlag = true;

    private ScreenUtils() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gives the same value as getDeviceId: the Settings.Secure ANDROID_ID string.
     */
    public static String fromContext(Context context) {
        return getDeviceId(context);
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape counts as portrait, including an undefined one, so
        // isLandscape is true only for ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return !isPortrait(context);
    }

    /** A large or extra-large screen. */
    public static boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small to
        // normal, large and xlarge, so the check below covers both large and extra-large.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static float dpToPx(int dp) {
        // Converts with the system display density: at a density of 2.0, dpToPx(16) gives 32
        // pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * In portrait the keypad slides over the inputs, so the back key hides it first; in landscape
     * it stands beside them.
     */
    public static boolean shouldHideKeypad(Context context) {
        return isPortrait(context);
    }

    public static void showKeyboard(EditText editText) {
        // Focus comes first, because the input method shows the keyboard for the view that has
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            // The window token comes from the view, so a null view leaves the keyboard as it is.
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
