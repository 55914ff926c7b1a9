/*
 * Robolectric tests of DialogUtils: color scaling, a body-fat formula, the wording of a span
 * between two dates, and a confirm dialog. The date and dialog tests need a live activity from
 * activity(). The dialog test reads the static DialogUtils.sDialog, so it relies on
 * showConfirmDialog leaving the shown dialog there.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.calc.model.DayCountType;
import common.CalendarDate;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * The theme is set before setup() so that onCreate and any dialog built on this context use
     * the AppCompat light theme; setup() then takes the activity through create, start and resume.
     */
    private static Activity activity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    @Test
    public void scaleColorDarkensTheStatusBarAndTheFloatingButton() {
        int theme = Color.rgb(200, 50, 0);
        // MainActivity.updateColors: the button takes the theme's complement scaled by 0.8, the
        // status bar the theme scaled by 0.1.
        int complement = Color.rgb(55, 205, 255);
        // Each channel is multiplied by the factor: 55, 205, 255 at 0.8 give 44, 164, 204, and
        // 200, 50, 0 at 0.1 give 20, 5, 0. The last check expects alpha to pass through unscaled.
        assertEquals(Color.rgb(44, 164, 204), DialogUtils.scaleColor(0.8f, complement));
        assertEquals(Color.rgb(20, 5, 0), DialogUtils.scaleColor(0.1f, theme));
        assertEquals(0x80, Color.alpha(DialogUtils.scaleColor(0.5f, Color.argb(0x80, 10, 10, 10))));
    }

    @Test
    public void bodyFatFollowsTheUsNavyFormula() {
        assertEquals(18.37, DialogUtils.getBodyFatPercent(true, 180, 90, 40, 0), 0.01);
        assertEquals(28.94, DialogUtils.getBodyFatPercent(false, 165, 75, 34, 100), 0.01);
    }

    @Test
    public void countTextTellsTheSpanBetweenTwoDates() {
        Activity activity = activity();
        CalendarDate start = new CalendarDate(new GregorianCalendar(2024, Calendar.JANUARY, 31));
        CalendarDate end = new CalendarDate(new GregorianCalendar(2024, Calendar.APRIL, 1));
        // 2024 is a leap year, so 31 January to 1 April is 29 + 31 + 1 = 61 days, or 8 weeks (56
        // days) and 5 days. By months, 31 March is two months on, one day short. Swapping the
        // dates negates the count.
        assertEquals("61 days", DialogUtils.getCountText(activity, DayCountType.DAY_COUNT, start, end));
        assertEquals("8 weeks 5 days", DialogUtils.getCountText(activity, DayCountType.WEEK_COUNT, start, end));
        assertEquals("2 months 1 day", DialogUtils.getCountText(activity, DayCountType.MONTH_COUNT, start, end));
        assertEquals("-61 days", DialogUtils.getCountText(activity, DayCountType.DAY_COUNT, end, start));
    }

    @Test
    public void confirmDialogsPositiveButtonReachesTheListener() {
        // A one-element array lets the anonymous listener set a flag the test can read, since a
        // captured local must be effectively final.
        final boolean[] confirmed = {false};
        DialogUtils.showConfirmDialog(activity(), "Delete", "Sure?", "OK", "Cancel", true,
                new DialogUtils.OnAlertResultListener() {
                    @Override
                    public void onConfirm() {
                        confirmed[0] = true;
                    }
                });
        AlertDialog dialog = (AlertDialog) DialogUtils.sDialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click reaches the listener through a message on the main looper, so the
        // looper must run before the flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
    }
}
