package com.bellatia.calc.currency.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.db.DdayWidgetTable;
import com.bellatia.calc.currency.ui.activity.WidgetCallActivity;
import com.bellatia.calc.currency.ui.view.DdayBannerWidgetView;

/**
 * The D-day banner on the home screen: the D-day its settings picked, with its memo and its count
 * to the target date, in the D-day's colours and text alignment. A tap opens the D-day screen.
 */
public class DdayBannerAppWidget extends AppWidgetProvider {
    /** Horizontal and vertical gravity of each DdayTable.TextAlign, in its order. */
    private static final int[] HORIZONTAL = {Gravity.START, Gravity.START, Gravity.END, Gravity.END,
            Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL};
    private static final int[] VERTICAL = {Gravity.TOP, Gravity.BOTTOM, Gravity.TOP, Gravity.BOTTOM,
            Gravity.TOP, Gravity.BOTTOM, Gravity.CENTER_VERTICAL};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // every banner placed: the host may hand this provider the other providers' updates as well
        updateWidgets(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            DdayWidgetTable.getDdayWidgetTable(context).deleteByWidgetId(context, appWidgetId);
        }
    }

    /** Redraws every banner on the home screen, e.g. after the date or a D-day changed. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, DdayBannerAppWidget.class))) {
            updateWidget(context, manager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        DdayWidgetTable.DdayWidgetRow widgetRow = DdayWidgetTable.getDdayWidgetTable(context).findByWidgetId(appWidgetId);
        DdayTable.DdayRow dday = widgetRow == null ? null : DdayTable.getDdayTable(context).findById(widgetRow.ddayId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_dday_banner_appwidget);
        if (dday == null) {
            // No D-day (yet): the banner offers to open the D-day screen.
            views.setTextViewText(R.id.dday_appwidget_memo_textview, context.getString(R.string.dday_open));
        } else {
            if (dday.widgetColor != 0) {
                // no colour set: the layout's own background stays
                views.setInt(R.id.dday_appwidget_layout, "setBackgroundColor", dday.widgetColor);
            }
            int align = dday.textAlign.ordinal();
            views.setInt(R.id.dday_appwidget_layout, "setGravity", HORIZONTAL[align] | VERTICAL[align]);
            views.setTextViewText(R.id.dday_appwidget_memo_textview, dday.memo);
            views.setTextViewText(R.id.dday_appwidget_count_textview, DdayBannerWidgetView.getCountText(dday));
            views.setTextColor(R.id.dday_appwidget_memo_textview, dday.textColor);
            views.setTextColor(R.id.dday_appwidget_count_textview, dday.textColor);
        }
        Intent intent = new Intent(context, WidgetCallActivity.class);
        intent.putExtra("run_from_widget", "DDAY");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.dday_appwidget_layout, pendingIntent);
        manager.updateAppWidget(appWidgetId, views);
    }
}
