/*
 * Covers the home-screen widgets from end to end: configuring a shortcut widget, tapping it to
 * open the app on its menu, the full calculator widget mirroring the calculator, and the premium
 * gate on configuring that widget. Widgets are created on the ShadowAppWidgetManager, and their
 * configuration activities are built with an intent carrying EXTRA_APPWIDGET_ID, as Android sends
 * to a widget configuration activity. Assertions read the rendered widget views back with
 * getViewFor, so each update must already have run; settle idles two seconds of main-looper time
 * for that.
 */
package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.MenuTable.MenuRow;
import com.bellatia.calc.currency.db.ShortcutWidgetTable;
import com.bellatia.calc.currency.ui.appwidget.CalcFullAppWidget;
import com.bellatia.calc.currency.ui.appwidget.ShortcutAppWidget;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.calc.ui.CalculatorFragment;
import app.calc.ui.ConverterFragment;
import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Intent configure(int widgetId) {
        // Only the widget id extra is set here; callers add the target class with setClass.
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void configuringAShortcutWidgetSavesItsRowAnswersOkAndShowsItsMenusTitle() {
        // The shadow manager assigns the id, and the same id is passed on to the configuration
        // activity.
        int widgetId = widgets.createWidget(ShortcutAppWidget.class, R.layout.layout_shortcut_appwidget);

        ShortcutWidgetSettingsActivity settings = Robolectric.buildActivity(ShortcutWidgetSettingsActivity.class,
                configure(widgetId).setClass(app, ShortcutWidgetSettingsActivity.class)).setup().get();
        settle();

        // Configuring with no choice made yet answers OK, saves a row for this id and shows the
        // exchange menu's title.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNotNull(ShortcutWidgetTable.getInstance(app).findByWidgetId(widgetId));
        TextView widget = (TextView) widgets.getViewFor(widgetId);
        assertEquals(app.getString(R.string.menu_exchange), widget.getText().toString());

        // picking another menu in the list moves the widget to it
        int loan = 0;
        // The adapter is walked to find the row whose menuId is the loan menu's id, since its
        // position is not fixed by this test.
        while (((MenuRow) settings.adapter.getItem(loan)).menuId != CalcMenu.idOf("LOAN")) {
            loan++;
        }
        // getView builds the row's view, and clicking it retargets the widget; after settling, the
        // widget shows the loan title.
        settings.adapter.getView(loan, null, settings.listView).performClick();
        settle();
        assertEquals(app.getString(R.string.menu_loan), ((TextView) widgets.getViewFor(widgetId)).getText().toString());
    }

    @Test
    public void tappingTheShortcutWidgetOpensTheAppOnItsMenuEvenWhenAnotherWasUsedLast() {
        int widgetId = widgets.createWidget(ShortcutAppWidget.class, R.layout.layout_shortcut_appwidget);
        Robolectric.buildActivity(ShortcutWidgetSettingsActivity.class,
                configure(widgetId).setClass(app, ShortcutWidgetSettingsActivity.class)).setup();
        settle();
        // the app, not running, was last used on the calculator
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("last_menu", 1).commit();
        app.onCreate();

        // The widget tap starts WidgetCallActivity, which starts MainActivity in turn; each
        // started intent is taken from the application's shadow and built by hand.
        widgets.getViewFor(widgetId).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WidgetCallActivity.class, tap).setup();
        Intent open = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        settle();

        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The exchange shortcut opens ConverterFragment rather than the last-used menu.
        assertTrue(main.contentFragment instanceof ConverterFragment);
    }

    @Test
    public void theCalculatorWidgetShowsTheFormulaTypedOnTheCalculatorAndTheCalculatorsValue() {
        int widgetId = widgets.createWidget(CalcFullAppWidget.class, R.layout.appwidget_loading);
        // The launch setting CALCULATOR, read by onCreate, makes the main screen open on
        // CalculatorFragment.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_on_launch", "CALCULATOR").commit();
        app.onCreate();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CalculatorFragment calculator = (CalculatorFragment) main.get().contentFragment;
        // These keys spell 12×3−4÷8; with × and ÷ taken before −, that is 36 − 0.5 = 35.5.
        for (int key : new int[]{R.id.keypad_1, R.id.keypad_2, R.id.keypad_multiply, R.id.keypad_3, R.id.keypad_minus,
                R.id.keypad_4, R.id.keypad_divide, R.id.keypad_8}) {
            calculator.keypadView.findViewById(key).performClick();
        }

        // The widget is updated once the main activity pauses, and settle lets that update run.
        main.pause();
        settle();

        View widget = widgets.getViewFor(widgetId);
        assertEquals("12\u00d73\u20134\u00f78", ((TextView) widget.findViewById(R.id.calc_full_appwidget_formula)).getText().toString());
        assertEquals("35.5", calculator.resultText.getText().toString());
        assertEquals("= 35.5", ((TextView) widget.findViewById(R.id.calc_full_appwidget_result)).getText().toString());
    }

    @Test
    public void anUnpaidUserConfiguringTheCalculatorWidgetSeesThePremiumOfferAndGetsNoWidgetUntilTheDelayedOk() {
        // Id 7 was never created on the manager; the activity is simply given that id.
        CalcFullWidgetSettingsActivity settings = Robolectric.buildActivity(CalcFullWidgetSettingsActivity.class,
                configure(7).setClass(app, CalcFullWidgetSettingsActivity.class)).setup().get();
        settle();

        assertEquals(View.VISIBLE, settings.findViewById(R.id.purchase_button_layout).getVisibility());
        // For an unpaid user, the purchase layout shows, no OK result is set, the activity stays
        // open and its OK item is hidden.
        assertNotEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(settings.isFinishing());
        assertFalse(settings.okMenuItem.isVisible());
        settings.findViewById(R.id.purchase_button_layout).performClick();
        // Tapping the purchase layout starts MyIabActivity.
        assertEquals(MyIabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After three seconds the OK menu item becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(settings.okMenuItem.isVisible());
    }

    @Test
    public void aPremiumUserAddsTheCalculatorWidgetAtOnce() {
        // With premium set before the build and no settling, the activity returns OK with id 7 and
        // finishes during setup itself.
        AppFormatUtil.setPremium(app, true);

        CalcFullWidgetSettingsActivity settings = Robolectric.buildActivity(CalcFullWidgetSettingsActivity.class,
                configure(7).setClass(app, CalcFullWidgetSettingsActivity.class)).setup().get();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(7, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(settings.isFinishing());
    }
}
