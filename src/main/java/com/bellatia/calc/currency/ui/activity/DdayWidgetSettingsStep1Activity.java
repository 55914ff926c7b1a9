/*
 * First step of setting up a D-day banner widget, where the user picks which D-day the widget
 * shows. onCreate reads the widget id from the launching intent and lists the stored D-days in a
 * DdayWidgetAdapter. openStep2 takes the adapter's selection, reuses or creates the DdayWidgetRow
 * for this widget id, and starts step 2 for a result. When step 2 reports RESULT_OK, its result
 * intent is passed on as this activity's own result and the activity closes. A "dday_id" extra
 * preselects a D-day and skips straight to step 2.
 */
package com.bellatia.calc.currency.ui.activity;

import platform.ScreenUtils;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayWidgetTable;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;

import com.bellatia.calc.currency.db.DdayTable;

import adapter.DdayWidgetAdapter;

import v3.ActionCallback;

import billing.BillingManager;
import dialog.DialogUtils;
import runnable.ActionRunnable;
import settings.AppFormatUtil;

public class DdayWidgetSettingsStep1Activity extends AdBaseActivity implements View.OnClickListener {

    /**
     * Widget being configured, read from EXTRA_APPWIDGET_ID in onCreate; openStep2 uses it both to
     * look up an existing row and as the id of a new one.
     */
    public int appWidgetId;

    public ImageView backgroundImageView;

    public ListView listView;
    public DdayWidgetAdapter adapter;

    public final Handler handler = new Handler();

    /**
     * Row built by openStep2 and handed to step 2 as the "dday_row" extra; nothing is written to
     * the database here.
     */
    public DdayWidgetTable.DdayWidgetRow widgetRow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dday_widget_s1_setting);

        // -1 means "no D-day preselected", and it stays -1 when the intent is null.
        int ddayId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // With no widget id there is nothing to configure, so the screen closes before any
            // view is set up.
            if (appWidgetId == -1) {
                finish();
                return;
            }

            ddayId = intent.getIntExtra("dday_id", -1);
        }

        // Toolbar
        String title = String.format("%s - %s", getString(R.string.menu_dday), getString(R.string.widget_settings));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        DdayTable db = DdayTable.getDdayTable(getApplicationContext());
        db.load(getApplicationContext());
        // With no D-days to choose from, the user is shown a hint and sent to the main screen
        // instead. Returning here leaves adapter null, but finish() inside onCreate goes straight
        // to onDestroy, so onStart never dereferences it.
        if (db.getRows().size() == 0) {
            Toast.makeText(this, R.string.dday_add_hint, Toast.LENGTH_LONG).show();
            Intent callIntent = new Intent(DdayWidgetSettingsStep1Activity.this, WidgetCallActivity.class);
            // NEW_TASK lets the main screen start in its own task rather than on top of this
            // settings screen.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("run_from_widget", "DDAY");
            startActivity(callIntent);
            finish();
            return;
        }

        adLayout = findViewById(R.id.ad_layout);
        adEmptyLayout = findViewById(R.id.ad_empty_layout);

        listView = findViewById(R.id.recyclerview);

        adapter = new DdayWidgetAdapter(this, 0);
        // The preselected id is set before load() so the list can show it as chosen; openStep2
        // later reads the user's choice back from the same field.
        adapter.selectedId = ddayId;
        adapter.load();
        adapter.listener = new ActionRunnable(this, 17);
        listView.setAdapter(adapter);

        BillingManager.getInstance(getApplicationContext()).registerCallback(new ActionCallback((Object) this, 16));

        backgroundImageView = findViewById(R.id.calc_bg_imageview);
        int themeColor = AppFormatUtil.getThemeColor(getApplicationContext());
        // The theme color is the base drawable, and the background color is multiplied over it
        // only when ScreenUtils allows tinting.
        backgroundImageView.setImageDrawable(new ColorDrawable(themeColor));
        int imageBgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            backgroundImageView.setColorFilter(imageBgColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, imageBgColor));
        }

        findViewById(R.id.launch_textview).setOnClickListener(this);

        loadAds();

        // A preselected D-day jumps directly to step 2, while this activity stays underneath to
        // pass on step 2's result.
        if (ddayId != -1) {
            openStep2();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The list is reloaded each time the screen becomes visible, so D-days added on the main
        // screen show up on return.
        adapter.load();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final void openStep2() {
        int dday_id = adapter.selectedId;
        // Nothing is selected yet, so step 2 is not opened.
        if (dday_id == -1) {
            return;
        }

        DdayWidgetTable.DdayWidgetRow ddayWidgetRow;
        ddayWidgetRow = DdayWidgetTable.getDdayWidgetTable(getApplicationContext()).findByWidgetId(appWidgetId);
        widgetRow = ddayWidgetRow;
        // A new row gets both ids. An existing row keeps its other fields and only has its D-day
        // replaced, so a reconfigured widget keeps its earlier settings.
        if (ddayWidgetRow == null) {
            widgetRow = new DdayWidgetTable.DdayWidgetRow();
            widgetRow.ddayId = dday_id;
            widgetRow.widgetId = appWidgetId;
        } else {
            widgetRow.ddayId = dday_id;
        }

        Intent intent = new Intent(DdayWidgetSettingsStep1Activity.this, DdayWidgetSettingsStep2Activity.class);
        intent.putExtra("dday_row", widgetRow);
        // the done step after an ad returns step 2's own extras, so they carry the widget's id too
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 1009 is the one onActivityResult checks for.
        startActivityForResult(intent, 1009);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            // On success the whole step-2 result is passed on unchanged as this activity's result,
            // so whoever launched step 1 receives it.
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the launch link is handled; it opens the main screen in D-day mode without closing
        // these settings.
        switch (v.getId()) {
            case R.id.launch_textview:
                Intent intent = new Intent(DdayWidgetSettingsStep1Activity.this, WidgetCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("run_from_widget", "DDAY");
                startActivity(intent);
                break;
        }
    }
}
