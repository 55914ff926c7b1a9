package com.bellatia.calc.currency.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.CalcEditText;

import app.calc.ui.CalculatorFragment;
import engine.ExpressionEvaluator;
import settings.AppFormatUtil;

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
            // a copy, as the host may hand the same intent to the other providers as well
            intent = new Intent(intent).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        }
        super.onReceive(context, intent);
    }

    /** Shows the formula the calculator saved and its value; a tap opens the app. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String formula = AppFormatUtil.getSavedFormula(context);
        String result = "";
        try {
            // as the calculator evaluates its formula
            CalculatorFragment calculator = new CalculatorFragment();
            calculator.appContext = context;
            double value = new ExpressionEvaluator().evaluate(calculator.convertToEvalSyntax(CalculatorFragment.balanceParentheses(
                    CalcEditText.toEvalOperators(formula))));
            result = "= " + new java.text.DecimalFormat("0.###############").format(
                    AppFormatUtil.round(value, AppFormatUtil.getDecimalPlaces(context)));
        } catch (Exception e) {
            // an unfinished formula has no value yet
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_calc_full_appwidget);
            views.setTextViewText(R.id.calc_full_appwidget_formula, formula);
            views.setTextViewText(R.id.calc_full_appwidget_result, result);
            Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.calc_full_appwidget_layout, PendingIntent.getActivity(context,
                    appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
