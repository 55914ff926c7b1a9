package com.bellatia.calc.currency;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way a user's start-menu setting does. */
public final class Screens {

    private Screens() {
    }

    /** Sets setting_on_launch to menu (a CalcMenu name), starts the app afresh and returns its main screen. */
    public static MainActivity start(String menu) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_on_launch", menu).commit();
        app.onCreate();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
