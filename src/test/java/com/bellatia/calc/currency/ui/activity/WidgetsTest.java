package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.db.ShortcutWidgetTable;
import com.bellatia.calc.currency.ui.appwidget.CalcFullAppWidget;
import com.bellatia.calc.currency.ui.appwidget.ShortcutAppWidget;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Intent configure(int widgetId) {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void configuringAShortcutWidgetSavesItsRowAndAnswersOk() {
        int widgetId = widgets.createWidget(ShortcutAppWidget.class, R.layout.layout_shortcut_appwidget);

        ShortcutWidgetSettingsActivity settings = Robolectric.buildActivity(ShortcutWidgetSettingsActivity.class,
                configure(widgetId).setClass(app, ShortcutWidgetSettingsActivity.class)).setup().get();
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNotNull(ShortcutWidgetTable.getInstance(app).findByWidgetId(widgetId));
    }

    @Test
    public void theCalculatorWidgetShowsTheSavedFormulaAndItsValueWhenTheCalculatorAsks() {
        int widgetId = widgets.createWidget(CalcFullAppWidget.class, R.layout.appwidget_loading);
        AppFormatUtil.setSavedFormula(app, "12+3");

        // as CalculatorFragment.onPause asks
        Intent update = new Intent(app, CalcFullAppWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{0});
        new CalcFullAppWidget().onReceive(app, update);

        View widget = widgets.getViewFor(widgetId);
        assertEquals("12+3", ((TextView) widget.findViewById(R.id.calc_full_appwidget_formula)).getText().toString());
        assertEquals("= 15", ((TextView) widget.findViewById(R.id.calc_full_appwidget_result)).getText().toString());
    }

    @Test
    public void anUnpaidUserConfiguringTheCalculatorWidgetSeesThePremiumOfferAndGetsNoWidget() {
        CalcFullWidgetSettingsActivity settings = Robolectric.buildActivity(CalcFullWidgetSettingsActivity.class,
                configure(7).setClass(app, CalcFullWidgetSettingsActivity.class)).setup().get();
        settle();

        assertEquals(View.VISIBLE, settings.findViewById(R.id.purchase_button_layout).getVisibility());
        assertNotEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(settings.isFinishing());
    }
}
