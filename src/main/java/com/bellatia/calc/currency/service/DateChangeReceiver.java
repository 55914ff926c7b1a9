/*
 * Refreshes the D-day banner app widgets through DdayBannerAppWidget.updateWidgets whenever any
 * intent is delivered, without reading the intent.
 */
package com.bellatia.calc.currency.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellatia.calc.currency.ui.appwidget.DdayBannerAppWidget;

public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        DdayBannerAppWidget.updateWidgets(context);
    }
}
