/*
 * Draws each shortcut widget from the row ShortcutWidgetTable holds for its id, and deletes those
 * rows when widgets are removed. On update, the row's menuId picks both the shown title and the
 * name handed to WidgetCallActivity.
 */
package com.bellatia.calc.currency.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShortcutWidgetTable;
import com.bellatia.calc.currency.db.ShortcutWidgetTable.ShortcutWidgetRow;
import com.bellatia.calc.currency.ui.activity.WidgetCallActivity;
import com.bellatia.calc.currency.ui.main.CalcMenu;

/**
 * A home-screen shortcut to one calculator: it shows the calculator's title, the one its settings
 * saved for the widget id, and a tap opens the app on it.
 */
public class ShortcutAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            ShortcutWidgetRow row = ShortcutWidgetTable.getInstance(context).findByWidgetId(appWidgetId);
            // A widget with no saved row is skipped and keeps whatever it showed before.
            if (row == null) {
                continue;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_shortcut_appwidget);
            // menuId counts from one: menuId 1 takes the first entry of calc_menu_titles.
            views.setTextViewText(R.id.shortcut_appwidget_textview,
                    context.getResources().getStringArray(R.array.calc_menu_titles)[row.menuId - 1]);
            Intent intent = new Intent(context, WidgetCallActivity.class);
            intent.putExtra("run_from_widget", CalcMenu.nameOf(row.menuId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id as request code gives each widget its own pending intent, so
            // FLAG_UPDATE_CURRENT cannot overwrite another shortcut's extra.
            views.setOnClickPendingIntent(R.id.shortcut_appwidget_textview, PendingIntent.getActivity(context,
                    appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Once its row is gone, a reused widget id finds no row and is skipped on update.
            ShortcutWidgetTable.getInstance(context).deleteByWidgetId(context, appWidgetId);
        }
    }
}
