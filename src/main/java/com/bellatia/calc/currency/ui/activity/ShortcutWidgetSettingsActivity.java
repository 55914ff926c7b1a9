/*
 * Configuration screen for a shortcut home-screen widget: it needs the app widget id from its
 * launching intent, shows a selectable list of menus and saves a widget-to-menu link. onCreate
 * loads the menu table, fills the list through MenuListAdapter and starts a billing query. It then
 * looks for the menu whose id matches the application's own menu name and, when one is found,
 * calls saveWidget right away, which finishes the activity. saveWidget stores or updates the link
 * in ShortcutWidgetTable, asks ShortcutAppWidget to redraw that widget and returns RESULT_OK with
 * its id.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.MenuTable.MenuRow;
import com.bellatia.calc.currency.db.ShortcutWidgetTable.ShortcutWidgetRow;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;
import com.bellatia.calc.currency.ui.appwidget.ShortcutAppWidget;
import com.bellatia.calc.currency.utils.Application;

import java.util.Iterator;
import java.util.Locale;

import com.bellatia.calc.currency.db.DatabaseManager;
import com.bellatia.calc.currency.db.MenuTable;
import com.bellatia.calc.currency.db.ShortcutWidgetTable;

import adapters.MenuListAdapter;

import settings.AppFormatUtil;

import v3.ActionCallback;
import dialog.DialogUtils;

import billing.BillingManager;

import runnable.ActionRunnable;

public class ShortcutWidgetSettingsActivity extends AdBaseActivity {

    public final Handler handler = new Handler();

    public ImageView bgImageView;
    public ListView listView;
    public MenuListAdapter adapter;

    /**
     * Widget being configured; an intent value of -1 ends the activity before any setup.
     */
    public int widgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortcut_widget_setting);

        int defaultMenuId = -1;
        Intent intent = getIntent();
        // When there is no intent, widgetId keeps its field default of 0 and no menu is
        // preselected.
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (widgetId == -1) {
                finish();
                return;
            }

            defaultMenuId = intent.getIntExtra("menu_id", -1);
        }
        String title = getString(R.string.widget_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 15));

        MenuTable menuDb = MenuTable.getInstance(getApplicationContext());
        menuDb.load(getApplicationContext());

        adLayout = findViewById(R.id.ad_layout);
        adEmptyLayout = findViewById(R.id.ad_empty_layout);

        listView = findViewById(R.id.recyclerview);
        adapter = new MenuListAdapter(this, 1);
        // Preselects the menu id passed in the intent, or -1 when none was given.
        adapter.selectedMenuId = defaultMenuId;
        adapter.loadMenus();
        adapter.onMenuSelected = new ActionRunnable(this, 22);
        listView.setAdapter(adapter);
        BillingManager.getInstance(getApplicationContext()).query(new ActionCallback((Object) this, 23));

        bgImageView = findViewById(R.id.calc_bg_imageview);
        int mainColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(mainColor));

        int accentColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }

        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, accentColor));
        }

        // Save the widget right away with the menu that matches this app
        int targetMenuId = CalcMenu.idOf(Application.menuName.toUpperCase(Locale.ROOT));
        for (MenuRow row : MenuTable.getInstance(this).getMenus()) {
            if (row.menuId == targetMenuId) {
                // saveWidget finishes the activity, so the loop stops at the first match.
                saveWidget(row);
                break;
            }
        }

    }

    /**
     * Links this widget to the chosen menu row. The table singleton is created lazily here, and
     * its in-memory rows are searched linearly by widget id to choose between insert and update.
     */
    public final void saveWidget(MenuRow row) {
        Context context = getApplicationContext();
        if (ShortcutWidgetTable.instance == null) {
            ShortcutWidgetTable.instance = new ShortcutWidgetTable(context);
        }
        ShortcutWidgetTable store = ShortcutWidgetTable.instance;

        ShortcutWidgetRow widgetRow = null;
        Iterator iterator = store.rows.iterator();
        while (iterator.hasNext()) {
            ShortcutWidgetRow candidate = (ShortcutWidgetRow) iterator.next();
            if (candidate.widgetId == widgetId) {
                widgetRow = candidate;
                break;
            }
        }

        if (widgetRow == null) {
            widgetRow = new ShortcutWidgetRow();
            widgetRow.widgetId = widgetId;
            widgetRow.menuRowId = row.id;
            widgetRow.menuId = row.menuId;
            long insertedId;
            // The insert and the close both run while holding the DatabaseManager instance's
            // monitor.
            synchronized (DatabaseManager.getInstance(getApplicationContext())) {
                insertedId = DatabaseManager.getDatabase().insert("ShortcutWidget", null,
                        ShortcutWidgetTable.toContentValues(widgetRow));
                DatabaseManager.close();
            }
            // SQLiteDatabase.insert returns -1 on failure, so only a stored row joins the cached
            // list, at index 0; the broadcast and the result below run either way.
            if (insertedId != -1L) {
                store.rows.add(0, widgetRow);
            }
        } else {
            // An existing link is pointed at the new menu and saved through the table's update.
            widgetRow.menuRowId = row.id;
            widgetRow.menuId = row.menuId;
            store.update(getApplicationContext(), widgetRow);
        }

        // An explicit update broadcast to the widget provider that carries only this id, so only
        // this widget is refreshed.
        Intent launchIntent = new Intent(this, ShortcutAppWidget.class);
        launchIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetRow.widgetId});
        sendBroadcast(launchIntent);

        // The result carries the widget id, which the widget host reads to accept a configured
        // widget; finish then closes the screen.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetRow.widgetId);
        setResult(RESULT_OK, result);

        finish();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
