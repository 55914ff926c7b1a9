package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.CalendarDate;

@RunWith(RobolectricTestRunner.class)
public class DdayTest {

    @Test
    public void aDdayAHundredDaysAheadShowsDMinus100() throws Exception {
        Statics.resetDatabase();
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_on_launch", "DDAY").commit();
        app.onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DdayFragment fragment = (DdayFragment) activity.contentFragment;

        activity.fab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DdayTable.DdayRow row = (DdayTable.DdayRow) DdayTable.getDdayTable(app).getRows().get(0);
        CalendarDate date = new CalendarDate();
        date.normalize();
        date.calendar.add(Calendar.DAY_OF_YEAR, 100);
        row.date = date.calendar.getTimeInMillis();
        DdayTable.getDdayTable(app).update(app, row);
        fragment.ddayListView.reload(true);

        ListView list = fragment.getView().findViewById(R.id.dday_listview);
        TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.dday_count_textview);
        assertEquals("D-100", count.getText().toString());
    }
}
