package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.utils.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calc.ui.LoanFragment;
import app.calc.ui.SettingsFragment;
import dialog.DialogUtils;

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

    @Test
    public void aStartMenuChosenInSettingsOpensOnReturnAndOnTheNextStart() {
        MainActivity main = start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content);
        ListPreference onLaunch = fragment.findPreference("setting_on_launch");
        if (onLaunch.callChangeListener("LOAN")) {
            onLaunch.setValue("LOAN");
        }

        main.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.contentFragment instanceof LoanFragment);

        app.onCreate();
        assertTrue(start().contentFragment instanceof LoanFragment);
    }

    @Test
    public void aNewThemeColourColoursTheStatusBar() {
        int colour = 0xFF388E3C;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("setting_theme_color", colour).commit();
        MainActivity main = start();
        main.updateColors();
        assertEquals(DialogUtils.scaleColor(0.1f, colour), main.getWindow().getStatusBarColor());
    }
}
