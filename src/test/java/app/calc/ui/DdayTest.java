/*
 * Drives the D-day list, its date editor and the banner app widget against a reset database. Rows
 * are written straight through DdayTable and DdayWidgetTable. The tests then read the list
 * adapter, the editor's result text or the widget's drawn views to check the counted days. Each
 * click, menu item or broadcast is followed by settle(), so the main looper runs the posted work
 * before any assertion reads the screen.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.db.DdayWidgetTable;
import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep1Activity;
import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep2Activity;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.appwidget.DdayBannerAppWidget;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import common.CalendarDate;

@RunWith(RobolectricTestRunner.class)
public class DdayTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The tests read rows by index and expect counts from their own inserts only, so they rely
        // on this reset running before each one.
        Statics.resetDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    private static void settle() {
        // Idling the main looper for 200 ms runs the messages posted by clicks, dialogs and
        // broadcasts. Without it, views and widgets would still show the state from before the
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The D-day screen with one new D-day added by the floating button, open in the editor. */
    private DdayFragment openNewDday() {
        MainActivity activity = Screens.start("DDAY");
        settle();
        activity.fab.performClick();
        settle();
        return (DdayFragment) activity.contentFragment;
    }

    /** A saved D-day on today's date moved by the given days. */
    private DdayTable.DdayRow addDday(String memo, int daysAhead) {
        DdayTable.DdayRow row = new DdayTable.DdayRow();
        row.memo = memo;
        CalendarDate date = new CalendarDate();
        date.normalize();
        date.calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        // Both date and targetDate get the same millis. With daysAhead 3 the banner tests expect
        // "D-3".
        row.date = row.targetDate = date.calendar.getTimeInMillis();
        DdayTable.getDdayTable(app).insert(app, row);
        return row;
    }

    private String bannerCount(ShadowAppWidgetManager widgets, int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.dday_appwidget_count_textview)).getText().toString();
    }

    @Test
    public void aDdayAHundredDaysAheadShowsDMinus100() throws Exception {
        DdayFragment fragment = openNewDday();
        // Row 0 is the D-day the floating button just added. Its date is moved 100 days ahead and
        // written back, and reload(true) makes the list read the table again, so the adapter stops
        // showing the old date.
        DdayTable.DdayRow row = (DdayTable.DdayRow) DdayTable.getDdayTable(app).getRows().get(0);
        CalendarDate date = new CalendarDate();
        date.normalize();
        date.calendar.add(Calendar.DAY_OF_YEAR, 100);
        row.date = date.calendar.getTimeInMillis();
        DdayTable.getDdayTable(app).update(app, row);
        fragment.ddayList.reload(true);

        ListView list = fragment.getView().findViewById(R.id.dday_listview);
        // getView is called directly with no convert view, so the test gets a freshly bound row
        // without laying out the ListView.
        TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.dday_count_textview);
        assertEquals("D-100", count.getText().toString());
    }

    @Test
    public void theEditorsPlusDaysCountTheStartDateAsDayOne() throws Exception {
        DdayEditFragment editor = openNewDday().editFragment;
        long now = SystemClock.uptimeMillis();
        // A touch-down on the date field opens the date picker dialog, which the next line takes
        // as the latest dialog.
        editor.dateEdit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).updateDate(2025, Calendar.JANUARY, 1);
        // The picker, the first child of the dialog's custom frame, was set to 1 January 2025
        // before the positive button confirms it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        editor.plusDayEdit.setText("100");

        // Counting 1 January as day one, day 100 is 10 April: 31 + 28 + 31 puts day 90 on 31
        // March, plus 10 more. 1 January 2025 is a Wednesday, and 99 days later (99 mod 7 = 1) is
        // a Thursday. The same text change also stores plusDay 100 on the row, which is read back
        // by id.
        assertEquals("Thursday, April 10, 2025", editor.plusDayResult.getText().toString());
        assertEquals(100, DdayTable.getDdayTable(app).findById(editor.dday.id).plusDay);
    }

    @Test
    public void step2sOkSavesTheWidgetRowAndTheBannerShowsTheDday() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget starts on the loading layout, so its count view has text only once the
        // provider draws it.
        int widgetId = widgets.createWidget(DdayBannerAppWidget.class, R.layout.appwidget_loading);
        DdayTable.DdayRow dday = addDday("Exam", 3);
        DdayWidgetSettingsStep1Activity step1 = Robolectric.buildActivity(DdayWidgetSettingsStep1Activity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // Clicking the first row of step 1 starts step 2, and step 2 is built from the intent that
        // click started.
        step1.adapter.getView(0, null, step1.listView).performClick();
        DdayWidgetSettingsStep2Activity step2 = Robolectric.buildActivity(DdayWidgetSettingsStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();

        shadowOf(step2).clickMenuItem(R.id.menu_ok);
        settle();

        // OK stores a widget row linking widgetId to the D-day and draws the banner, so the count
        // reads D-3 for a D-day three days ahead.
        assertEquals(dday.id, DdayWidgetTable.getDdayWidgetTable(app).findByWidgetId(widgetId).ddayId);
        assertEquals("D-3", bannerCount(widgets, widgetId));
    }

    @Test
    public void aDateChangeRedrawsTheBanners() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(DdayBannerAppWidget.class, R.layout.appwidget_loading);
        DdayWidgetTable.DdayWidgetRow widgetRow = new DdayWidgetTable.DdayWidgetRow();
        widgetRow.widgetId = widgetId;
        widgetRow.ddayId = addDday("Exam", 3).id;
        DdayWidgetTable.getDdayWidgetTable(app).insert(app, widgetRow);
        // Inserting the widget row directly draws nothing, so the count is still empty. Only the
        // date-changed broadcast below makes the banner show D-3.
        assertEquals("", bannerCount(widgets, widgetId));

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        settle();

        assertEquals("D-3", bannerCount(widgets, widgetId));
    }
}
