package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.libjee.utils.PApplication;
import com.bellatia.calc.currency.utils.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ads.DismissCallback;
import app.calc.model.DayCountType;
import common.CalendarDate;

/**
 * The app's dialogs (AppCompat AlertDialogs reporting to an OnAlertResultListener), logging, mail
 * and share intents, device facts, and small calculations of the screens.
 */
public final class DialogUtils {

    /**
     * What a dialog reports. The dialogs call the button methods, onItem for a list choice,
     * onText and onDate for their inputs, onCancel when cancelled and onDismiss when closed.
     */
    public interface OnAlertResultListener {
        default void onPositive() {
            onConfirm();
        }

        default void onNegative() {
        }

        default void onNeutral() {
        }

        default void onCancel() {
        }

        default void onConfirm() {
        }

        default void onDismiss() {
        }

        default void onItem(int which) {
        }

        default void onText(String text) {
        }

        default void onDate(int year, int month, int dayOfMonth) {
        }
    }

    /** The dialog shown last, dismissed by MainActivity when it ends. */
    public static Dialog sDialog;

    private static final int[] KEY_SOUNDS = {AudioManager.FX_KEY_CLICK, AudioManager.FX_KEYPRESS_STANDARD,
            AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN};
    private static Context soundContext;
    private static AudioManager audioManager;
    private static int keypadSound;

    private DialogUtils() {
    }

    // region Colours

    /** Multiplies the red, green and blue of the colour by the factor, keeping its alpha. */
    public static int scaleColor(float factor, int color) {
        return Color.argb(Color.alpha(color), scale(factor, Color.red(color)), scale(factor, Color.green(color)),
                scale(factor, Color.blue(color)));
    }

    private static int scale(float factor, int channel) {
        return Math.min(255, Math.round(channel * factor));
    }

    // endregion

    // region Log

    public static void log(String message, String tag) {
        Log.i(tag, message);
        record(tag, message);
    }

    public static void logDebug(String message, String tag) {
        Log.d(tag, message);
        record(tag, message);
    }

    public static void logError(String message, String tag) {
        Log.e(tag, message);
        record(tag, message);
    }

    /** While the developer screen captures the log (setting "dev_logging"), lines also go to the log file. */
    private static void record(String tag, String message) {
        Context app = PApplication.sInstance;
        if (app != null && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dev_logging", false)) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            appendToLog(time + " " + tag + ": " + message + "\n");
        }
    }

    public static void appendToLog(String text) {
        String path = getLogFilePath();
        if (path == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("DialogUtils", "appendToLog: " + e);
        }
    }

    /** The log file in the app's files folder; null before the application exists. */
    public static String getLogFilePath() {
        return appFile("log.txt");
    }

    /** Where the D-day of this id keeps its picture. */
    public static String getThumbPath(int id) {
        return appFile("dday_thumb_" + id + ".png");
    }

    private static String appFile(String name) {
        Context app = PApplication.sInstance;
        return app == null ? null : new File(app.getFilesDir(), name).getPath();
    }

    // endregion

    // region Device and app facts

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /** The network's country, else the locale's, in capitals. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion

    // region Intents

    /** A mail to the app's makers; an attachment goes along as a readable stream. */
    public static void sendEmail(Context context, CharSequence chooserTitle, String subject, String body, Uri attachment) {
        String[] to = {context.getString(R.string.feedback_email)};
        Intent intent;
        if (attachment == null) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startChooser(context, intent, chooserTitle);
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent, title);
    }

    /** Puts text on the clipboard under label and says so; no text copies nothing. */
    public static void copyText(Context context, String label, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(context, context.getString(R.string.time_result_copied, text), Toast.LENGTH_SHORT).show();
    }

    /** Sends a file of this app through its FileProvider to an app that takes mimeType. */
    public static void shareFile(Context context, File file, String mimeType, CharSequence title) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.bellatia.calc.currency.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent, title);
    }

    private static void startChooser(Context context, Intent intent, CharSequence title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // endregion

    // region Keypad sound

    /** Readies the keypad click; sound picks one of the system's key sounds. */
    public static void initKeypadSound(Context context, int sound, AudioManager manager) {
        soundContext = context.getApplicationContext();
        audioManager = manager != null ? manager : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        keypadSound = Math.floorMod(sound, KEY_SOUNDS.length);
    }

    /** Plays the keypad click when it is readied and the touch sound setting is on. */
    public static void playKeypadSound() {
        if (audioManager != null && PreferenceManager.getDefaultSharedPreferences(soundContext)
                .getBoolean("setting_keypad_touch_sound_onoff", true)) {
            audioManager.playSoundEffect(KEY_SOUNDS[keypadSound]);
        }
    }

    // endregion

    // region Calculations

    /**
     * The US Navy body fat estimate in percent, from lengths in cm: men use waist − neck, women
     * waist + hip − neck.
     */
    public static double getBodyFatPercent(boolean isMale, double heightCm, double waistCm, double neckCm, double hipCm) {
        if (isMale) {
            return 495 / (1.0324 - 0.19077 * Math.log10(waistCm - neckCm) + 0.15456 * Math.log10(heightCm)) - 450;
        }
        return 495 / (1.29579 - 0.35004 * Math.log10(waistCm + hipCm - neckCm) + 0.22100 * Math.log10(heightCm)) - 450;
    }

    /** A height in metres as {whole feet, remaining inches}. */
    public static double[] toFeetInches(double meters) {
        double inches = meters * 100 / 2.54;
        double feet = Math.floor(inches / 12);
        return new double[]{feet, inches - feet * 12};
    }

    /**
     * The span from start to end in the given unit, the remainder in smaller units, e.g. "2
     * months 3 days". A span backwards in time is told with minus signs.
     */
    public static String getCountText(Activity activity, DayCountType type, CalendarDate start, CalendarDate end) {
        Calendar from = (Calendar) start.calendar.clone();
        Calendar to = (Calendar) end.calendar.clone();
        int sign = 1;
        if (to.before(from)) {
            Calendar swap = from;
            from = to;
            to = swap;
            sign = -1;
        }
        if (type == DayCountType.DAY_COUNT) {
            return count(activity, R.plurals.dday_days, sign * days(from, to));
        }
        if (type == DayCountType.WEEK_COUNT) {
            int days = days(from, to);
            return count(activity, R.plurals.dday_weeks, sign * (days / 7)) + " "
                    + count(activity, R.plurals.dday_days, sign * (days % 7));
        }
        int months = 0;
        Calendar next = (Calendar) from.clone();
        next.add(Calendar.MONTH, 1);
        while (!next.after(to)) {
            months++;
            next = (Calendar) from.clone();
            next.add(Calendar.MONTH, months + 1);
        }
        Calendar monthEnd = (Calendar) from.clone();
        monthEnd.add(Calendar.MONTH, months);
        int days = days(monthEnd, to);
        String rest = count(activity, R.plurals.dday_days, sign * days);
        if (type == DayCountType.MONTH_COUNT) {
            return count(activity, R.plurals.dday_months, sign * months) + " " + rest;
        }
        return count(activity, R.plurals.dday_years, sign * (months / 12)) + " "
                + count(activity, R.plurals.dday_months, sign * (months % 12)) + " " + rest;
    }

    private static String count(Activity activity, int pluralsId, int count) {
        return activity.getResources().getQuantityString(pluralsId, count, count);
    }

    /** Whole days between two times, a daylight-saving hour aside. */
    private static int days(Calendar from, Calendar to) {
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }

    // endregion

    // region Dialogs

    private static AlertDialog show(Context context, CharSequence title, CharSequence message, View view,
                                    CharSequence positive, CharSequence neutral, CharSequence negative,
                                    boolean cancelable, OnAlertResultListener listener) {
        return show(builder(context, title, message, view, positive, neutral, negative, cancelable, listener), listener);
    }

    private static AlertDialog.Builder builder(Context context, CharSequence title, CharSequence message, View view,
                                               CharSequence positive, CharSequence neutral, CharSequence negative,
                                               boolean cancelable, final OnAlertResultListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setView(view).setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, (d, w) -> {
                if (listener != null) listener.onPositive();
            });
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, (d, w) -> {
                if (listener != null) listener.onNeutral();
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, (d, w) -> {
                if (listener != null) listener.onNegative();
            });
        }
        return builder;
    }

    private static AlertDialog show(AlertDialog.Builder builder, final OnAlertResultListener listener) {
        if (listener != null) {
            builder.setOnCancelListener(d -> listener.onCancel());
            builder.setOnDismissListener(d -> listener.onDismiss());
        }
        AlertDialog dialog = builder.create();
        sDialog = dialog;
        dialog.show();
        return dialog;
    }

    /** Positive, neutral and negative buttons; outside taps cancel only when cancelOnOutside. */
    public static void showThreeButtonDialog(Activity activity, String title, String message, boolean cancelOnOutside,
                                             String positive, String neutral, String negative, boolean cancelable,
                                             OnAlertResultListener listener) {
        show(activity, title, message, null, positive, neutral, negative, cancelable, listener)
                .setCanceledOnTouchOutside(cancelable && cancelOnOutside);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
                                         String negative, boolean cancelable, OnAlertResultListener listener) {
        show(activity, title, message, null, positive, null, negative, cancelable, listener);
    }

    /** Title and message resources, the given positive button and Cancel. */
    public static void showConfirmDialog(Activity activity, int titleId, int messageId, int positiveId,
                                         OnAlertResultListener listener) {
        show(activity, activity.getString(titleId), activity.getString(messageId), null,
                activity.getString(positiveId), null, activity.getString(android.R.string.cancel), true, listener);
    }

    /** Asks whether to store the current work first: Store (positive), Discard (negative), Cancel. */
    public static void showConfirm(Activity activity, int titleId, OnAlertResultListener listener) {
        show(activity, activity.getString(titleId), activity.getString(R.string.dialog_store_first), null,
                activity.getString(R.string.dialog_store), activity.getString(android.R.string.cancel),
                activity.getString(R.string.dialog_discard), true, listener);
    }

    /** A message with one button. */
    public static void showMessageDialog(Activity activity, String title, String message, String positive,
                                         boolean cancelable) {
        show(activity, title, message, null, positive, null, null, cancelable, null);
    }

    /** The view under the title; a null negative label leaves that button out. */
    public static void showCustomViewDialog(Context context, CharSequence title, View view, CharSequence positive,
                                            CharSequence negative, OnAlertResultListener listener) {
        show(context, title, null, view, positive, null, negative, true, listener);
    }

    /** A text field of at most maxLength characters; OK hands its text to onText. */
    public static void showEditTextDialog(Activity activity, String title, String text, String hint, int maxLength,
                                          String positive, String negative, final OnAlertResultListener listener) {
        final EditText editText = new EditText(activity);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setSingleLine();
        editText.setText(text);
        editText.setHint(hint);
        show(builder(activity, title, null, editText, positive, null, negative, true, listener)
                .setPositiveButton(positive, (d, w) -> listener.onText(editText.getText().toString())), listener);
    }

    /** A list whose choice goes to onItem; Cancel closes it. */
    public static void showItemsDialog(Context context, String title, CharSequence[] items, boolean cancelable,
                                       final OnAlertResultListener listener) {
        show(builder(context, title, null, null, null, null, context.getString(android.R.string.cancel), cancelable,
                listener).setItems(items, (d, which) -> listener.onItem(which)), listener);
    }

    /** A choice applied as soon as it is tapped. */
    public static void showSingleChoiceDialog(Activity activity, String title, CharSequence[] items, int checked,
                                              final OnAlertResultListener listener) {
        show(new AlertDialog.Builder(activity).setTitle(title).setSingleChoiceItems(items, checked, (d, which) -> {
            listener.onItem(which);
            d.dismiss();
        }), listener);
    }

    /** A choice applied with the positive button. */
    public static void showSingleChoiceDialog(Activity activity, String title, CharSequence[] items, int checked,
                                              String positive, String negative, final OnAlertResultListener listener) {
        final int[] choice = {checked};
        show(builder(activity, title, null, null, positive, null, negative, true, listener)
                .setSingleChoiceItems(items, checked, (d, which) -> choice[0] = which)
                .setPositiveButton(positive, (d, w) -> listener.onItem(choice[0])), listener);
    }

    /** A date picker at the given date; the positive button hands year, month (0-based) and day to onDate. */
    public static void showDatePicker(Activity activity, String title, CalendarDate date, String positive,
                                      String negative, final OnAlertResultListener listener) {
        final DatePicker picker = new DatePicker(activity);
        Calendar calendar = date.calendar;
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        show(builder(activity, title, null, picker, positive, null, negative, true, listener)
                .setPositiveButton(positive, (d, w) -> listener.onDate(picker.getYear(), picker.getMonth(),
                        picker.getDayOfMonth())), listener);
    }

    /**
     * Offers the makers' other apps. "Don't show again" stops the offer for good; closing the
     * dialog in any way ends in the callback's onDismiss.
     */
    public static void showAdsInfoPopup(final Activity activity, final DismissCallback callback) {
        show(activity, activity.getString(R.string.ads_info_title), activity.getString(R.string.ads_info_message), null,
                activity.getString(R.string.ads_info_view), null, activity.getString(R.string.ads_info_no_more), true,
                new OnAlertResultListener() {
                    @Override
                    public void onPositive() {
                        Application.openMoreApps(activity);
                    }

                    @Override
                    public void onNegative() {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putLong("new_app_ads_next_req_time", -1).apply();
                    }

                    @Override
                    public void onDismiss() {
                        callback.onDismiss();
                    }
                });
    }

    // endregion
}
