/*
 * Drives the main screen under Robolectric to check four things: which calculator opens at launch,
 * how picking one from the left drawer records it, where the history drawer may open, and how two
 * back presses either leave the app or show an exit popup. setUp gives each test a fresh database
 * and holds the application and its default shared preferences. restart reruns
 * Application.onCreate before building a new activity, so preferences a test writes are read as
 * they would be in a new process. Every helper idles the main looper after acting, so posted
 * fragment transactions have run before the assertions.
 */
package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calc.ui.BasicCalcFragment;
import app.calc.ui.HexFragment;
import app.calc.ui.PercentFragment;
import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private MainActivity start() {
        // setup() carries the activity through create, start and resume, and idling then runs any
        // work it posted during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the calculator at this drawer position, as a tap on its entry does. */
    private void pick(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.main_menu_listview);
        // The position is passed as both position and id, and the list must already be laid out so
        // that getChildAt finds a child view there.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drawer slides as the window is drawn, frame by frame. */
    private void drawFrames(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms advance the clock 800 ms in all, drawing the decor view into a 1×1
        // bitmap each time so the drawer's slide is stepped until it settles.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void back(MainActivity activity) {
        // A down event followed by an up event makes one complete press, so each call to back
        // counts as one press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The app starts again, as a new process would, reading its settings. */
    private MainActivity restart() {
        // Rerunning the application's startup makes it read settings the test has just written
        // before the next activity is built.
        app.onCreate();
        return start();
    }

    @Test
    public void startsOnTheMenuOfTheSettingOrElseOnTheLastMenu() {
        // The launch setting HEX is paired with a remembered menu of 4, so HexFragment opening
        // shows that the launch setting wins over the last menu.
        prefs.edit().putString("setting_on_launch", "HEX").putInt("last_menu", 4).commit();
        MainActivity activity = restart();
        assertTrue(activity.contentFragment instanceof HexFragment);
        assertEquals("Hex", activity.getSupportActionBar().getTitle().toString());

        prefs.edit().putString("setting_on_launch", "LAST").commit();
        // With LAST, the remembered 4 is used instead, and menu id 4 opens PercentFragment, the
        // same screen that drawer position 3 opens in the next test.
        assertTrue(restart().contentFragment instanceof PercentFragment);
    }

    @Test
    public void pickingACalculatorShowsItAndRecordsItAsTheLastMenu() {
        MainActivity activity = start();

        pick(activity, 3);

        assertTrue(activity.contentFragment instanceof PercentFragment);
        assertTrue(activity.contentFragment.isAdded());
        // Drawer position 3 is recorded as last menu 4, so positions and menu ids are offset by
        // one here.
        assertEquals(4, AppFormatUtil.getLastMenu(app));
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.leftDrawer));
    }

    @Test
    public void historyDrawerOpensWhereAScreenHasOneAndStaysLockedElsewhere() {
        MainActivity activity = start();

        pick(activity, 3);
        // The percent screen leaves the right drawer unlocked, and the history menu item opens it
        // once frames are drawn.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(activity.rightDrawer));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_history));
        drawFrames(activity);
        assertTrue(activity.isRightDrawerOpen());

        activity.drawerLayout.closeDrawers();
        // Position 1 gives the basic calculator, and there the right drawer is locked closed.
        pick(activity, 1);
        assertTrue(activity.contentFragment instanceof BasicCalcFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(activity.rightDrawer));
    }

    @Test
    public void backOnceShowsTheHintAndTwiceFinishes() {
        MainActivity activity = start();

        back(activity);
        assertEquals(app.getString(R.string.msg_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The second press comes at once with no clock advance, and this time the activity
        // finishes.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidUserIsOfferedAPopupOnExitOnlyAfterTheGate() {
        // The last finish time is set 239 minutes back here and 241 minutes back below, so the
        // gate for the exit popup lies between those two ages.
        prefs.edit().putInt("run_count", 5)
                .putLong("last_finish_action_time", System.currentTimeMillis() - 239 * 60000L).commit();
        MainActivity activity = start();
        back(activity);
        back(activity);
        assertTrue(activity.isFinishing());
        // Before the gate, the second back press finishes the activity with no dialog; after it,
        // the popup shows and the activity stays open.
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putLong("last_finish_action_time", System.currentTimeMillis() - 241 * 60000L).commit();
        activity = start();
        back(activity);
        back(activity);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertFalse(activity.isFinishing());
    }
}
