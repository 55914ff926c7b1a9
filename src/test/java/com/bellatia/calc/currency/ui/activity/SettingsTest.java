/*
 * Exercises the settings screen and what it changes elsewhere: the launch menu, the theme colour
 * shown in the status bar, the premium and licence entries, the options menu, and the D-day
 * editor's drawer. Tests build MainActivity and SettingsActivity side by side. A change made in
 * settings reaches the main activity when the test calls its onActivityResult with request code
 * 1002, or when Application.onCreate reruns before a fresh start. tap builds a new
 * SettingsActivity, clicks one preference by key and idles half a second so that any dialog or
 * sheet it opens is showing.
 */
package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.calc.sheet.ColorPickerSheet;
import app.calc.ui.DdayFragment;
import app.calc.ui.LoanFragment;
import app.calc.ui.SettingsFragment;
import dialog.DialogUtils;
import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens settings and taps the entry with this key. */
    private SettingsActivity tap(String key) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content)).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return settings;
    }

    @Test
    public void aStartMenuChosenInSettingsOpensOnReturnAndOnTheNextStart() {
        MainActivity main = start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        ListPreference onLaunch = fragment.findPreference("setting_on_launch");
        // The value goes through the change listener first and is stored only if the listener
        // accepts it, as a choice made in the list would be, so the listener's side effects run.
        if (onLaunch.callChangeListener("LOAN")) {
            onLaunch.setValue("LOAN");
        }

        // Even a cancelled result with this request code makes the main screen switch to the new
        // launch menu.
        main.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.contentFragment instanceof LoanFragment);

        // The choice is also persisted: after the application restarts, a fresh main activity
        // opens on the loan screen.
        app.onCreate();
        assertTrue(start().contentFragment instanceof LoanFragment);
    }

    @Test
    public void aNewThemeColourColoursTheStatusBar() {
        int colour = 0xFF388E3C;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("setting_theme_color", colour).commit();
        MainActivity main = start();
        // The status bar takes the theme colour passed through DialogUtils.scaleColor with a
        // factor of 0.1.
        main.updateColors();
        assertEquals(DialogUtils.scaleColor(0.1f, colour), main.getWindow().getStatusBarColor());
    }

    @Test
    public void aColourPickedInTheSheetIsSavedAndTheMainScreenComesBackInIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the main activity mirrors it going to the background while settings
        // is in front.
        MainActivity before = main.pause().stop().get();
        ColorPickerSheet sheet = (ColorPickerSheet) tap("setting_color").getSupportFragmentManager()
                .findFragmentByTag("colorChangeBottomSheet");
        // Moving the hue bar to 120, flagged as a user change, and then dismissing the sheet
        // stores a new theme colour; the assertion only checks that it differs from the fixed
        // value.
        sheet.onProgressChanged(sheet.getView().findViewById(R.id.hue_seekbar), 120, true);
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        int colour = AppFormatUtil.getThemeColor(app);
        assertNotEquals(0xFF1976D2, colour);

        main.get().onActivityResult(1002, Activity.RESULT_CANCELED, null);
        // Cycling the controller through restart, start and resume after the result gives a
        // different activity instance, so the main screen was recreated, and the new one colours
        // its status bar from the saved colour.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, main.get());
        assertEquals(DialogUtils.scaleColor(0.1f, colour), main.get().getWindow().getStatusBarColor());
    }

    @Test
    public void thePremiumEntryOpensCheckPremiumActivity() {
        // The next started intent is read from the settings activity's shadow, and it names
        // CheckPremiumActivity.
        Intent intent = shadowOf(tap("setting_premium")).getNextStartedActivity();
        assertEquals(CheckPremiumActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theLicencesShowInADialogThoughThePageCannotLoad() {
        tap("open_source_license");
        // The licence text sits in the AlertDialog's custom panel as a WebView; the test needs
        // only that view and a showing dialog, not a loaded page.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && custom.getChildAt(0) instanceof WebView);
    }

    @Test
    public void theMenuAsksBeforeMoreAppsAndSharesTheAppAsText() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.menu_more_apps);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        shadowOf(settings).clickMenuItem(R.id.menu_share);
        // Share starts a wrapper intent whose EXTRA_INTENT is the actual ACTION_SEND, with text
        // beginning with the recommend string.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.recommend_content)));
    }

    @Test
    public void closingTheDdayEditorReloadsTheListAndLocksTheEmptyDrawer() {
        MainActivity main = Screens.start("DDAY");
        shadowOf(Looper.getMainLooper()).idle();
        DdayFragment fragment = (DdayFragment) main.contentFragment;
        // The fab opens the editor; the first row is then deleted straight from the table, and
        // ddayChanged is set as an edit would set it.
        main.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DdayTable table = DdayTable.getDdayTable(app);
        table.deleteById(app, ((DdayTable.DdayRow) table.getRows().get(0)).id);
        fragment.editFragment.ddayChanged = true;

        // Calling onClosed as the drawer listener would makes the fragment reload: its list comes
        // back empty and the right drawer is locked closed.
        main.panelSlideListener.onClosed(main.rightDrawer);
        assertEquals(0, ((ListView) fragment.getView().findViewById(R.id.dday_listview)).getAdapter().getCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(main.rightDrawer));
    }
}
