package com.bellatia.calc.currency.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The full calculator widget. The calculator asks it to redraw when it pauses, with the placeholder
 * id 0; the ids of the widgets actually placed are looked up here before the update runs.
 */
public class CalcFullAppWidget extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, CalcFullAppWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        }
        super.onReceive(context, intent);
    }
}
