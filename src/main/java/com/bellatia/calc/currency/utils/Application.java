package com.bellatia.calc.currency.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.libjee.utils.PApplication;

import app.ads.RemoteConfigCompleteListener;
import settings.AppFormatUtil;

/**
 * The application class: the flags screens leave each other, the menu a fresh start opens, store
 * links, analytics events and the ads remote config.
 */
public class Application extends PApplication {

    /** The menu this app is named for (a menu name); its shortcut widget binds to it. */
    public static String menuName = "CONVERTER";
    /** The menu a fresh start opens: the setting_on_launch choice, else ("LAST") the menu used last. */
    public static String sStartMenuName = menuName;

    public static boolean sNeedToRestart;
    public static boolean sMenuSettingChanged;
    public static boolean premiumStateChanged;
    public static boolean settingsChanged;
    public static boolean devLogging;

    /** Hears that the ads remote config is decided, fetched or left at its defaults. */
    public interface AdsConfigListener {
        void onDecided();
    }

    public AdsConfigListener adsConfigListener = () -> { };

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String startMenu = prefs.getString("setting_on_launch", "LAST");
        sStartMenuName = "LAST".equals(startMenu) ? CalcMenu.nameOf(AppFormatUtil.getLastMenu(this)) : startMenu;
        devLogging = prefs.getBoolean("dev_logging", false);

        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(new RemoteConfigCompleteListener(this, 0));
    }

    public static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /** Records a user action as an analytics event named by its category. */
    public void sendEvent(long value, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        getAnalytics(this).logEvent(category, params);
    }

    /** Opens this app's page in the store app, or on the store's web site without one. */
    public static void openStore(Context context) {
        openStore(context, context.getPackageName());
    }

    /** Opens the store page of the app id, in the store app or else on the store's web site. */
    public static void openStore(Context context, String id) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Opens the screen that lists the maker's other apps. */
    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity,
                activity.getPackageName() + ".ui.activity.MoreAppsActivity"));
    }
}
