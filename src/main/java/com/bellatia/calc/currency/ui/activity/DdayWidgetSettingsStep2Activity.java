/*
 * Second step of D-day widget setup: it previews the chosen D-day and lets the user set its text
 * alignment and text color. onCreate needs the "dday_row" parcel from step 1 and the D-day it
 * points to, and closes if either is missing. Pressing OK stores the widget row (insert or update)
 * and the D-day, then broadcasts an update to DdayBannerAppWidget for just this widget. It then
 * either shows an interstitial ad or returns RESULT_OK carrying the widget id. The dday and
 * widgetRow fields are the state shared by the lifecycle, menu and click handlers.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.SpinnerSelectListener;
import platform.ScreenUtils;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.bellatia.calc.currency.db.DdayWidgetTable;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;
import com.bellatia.calc.currency.ui.appwidget.DdayBannerAppWidget;
import com.bellatia.calc.currency.ui.view.DdayBannerWidgetView;


import com.bellatia.calc.currency.db.DatabaseManager;

import app.ui.callbacks.DdayStep2AdListener;

import support.CalcTypeUtil;

import v3.ActionCallback;

import app.dialog.ColorPickerDialog;

import billing.BillingManager;
import dialog.DialogUtils;
import settings.AppFormatUtil;

public class DdayWidgetSettingsStep2Activity extends AdBaseActivity implements View.OnClickListener {


    public ImageView backgroundImageView;

    public final Handler handler = new Handler();

    /**
     * D-day whose textAlign and textColor seed the controls; onStart fetches it again, and OK
     * writes it back through DdayTable.update.
     */
    public DdayTable.DdayRow dday;
    /**
     * Row received from step 1; its widgetId decides between insert and update on OK.
     */
    public DdayWidgetTable.DdayWidgetRow widgetRow;

    public Spinner alignSpinner;
    public View colorView;

    public DdayBannerWidgetView previewView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dday_widget_s2_setting);

        Intent intent = getIntent();
        if (intent != null) {
            widgetRow = (DdayWidgetTable.DdayWidgetRow) intent.getParcelableExtra("dday_row");
            // Each failed check finishes and returns before any view is touched. finish() in
            // onCreate also skips onStart, which would otherwise dereference widgetRow.
            if (widgetRow == null) {
                finish();
                return;
            }

            DdayTable ddayDb = DdayTable.getDdayTable(getApplicationContext());
            dday = ddayDb.findById(widgetRow.ddayId);
            if (dday == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Toolbar
        String title = String.format("%s - %s", getString(R.string.menu_dday), getString(R.string.widget_settings));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The inherited callback is assigned before loadAds() is called at the end of onCreate.
        callback = new DdayStep2AdListener(this);

        adLayout = findViewById(R.id.ad_layout);
        adEmptyLayout = findViewById(R.id.ad_empty_layout);

        previewView = findViewById(R.id.widget_view);
        previewView.setDday(dday);

        alignSpinner = findViewById(R.id.text_align_spinner);
        colorView = findViewById(R.id.text_color_view);

        ArrayAdapter<CharSequence> arrayAdapter =
                ArrayAdapter.createFromResource(this, R.array.dday_text_align_array, R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        alignSpinner.setAdapter(arrayAdapter);
        // CalcTypeUtil.getPosition turns the stored alignment into an index into
        // dday_text_align_array.
        alignSpinner.setSelection(CalcTypeUtil.getPosition(dday.textAlign));
        alignSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));

        // The cast requires text_color_view to have a GradientDrawable background; the swatch is
        // filled with the D-day's current text color.
        GradientDrawable solidDrawable = (GradientDrawable) colorView.getBackground();
        solidDrawable.setColor(dday.textColor);
        colorView.setOnClickListener(this);

        // Registered with the shared BillingManager, the same way step 1 registers with code 16.
        BillingManager.getInstance(getApplicationContext()).registerCallback(new ActionCallback((Object) this, 17));

        backgroundImageView = findViewById(R.id.calc_bg_imageview);
        int themeColor = AppFormatUtil.getThemeColor(getApplicationContext());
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
    }

    @Override
    public final void onStart() {
        super.onStart();
        DdayTable ddayDb = DdayTable.getDdayTable(getApplicationContext());
        // The D-day is fetched again on each start so the preview matches the table; it may be
        // null here, which is why the OK handler checks it.
        dday = ddayDb.findById(widgetRow.ddayId);
        previewView.setDday(dday);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_ok) {

            DdayWidgetTable db = DdayWidgetTable.getDdayWidgetTable(getApplicationContext());
            // A widget with no stored row is inserted directly through DatabaseManager. A widget
            // that already has a row goes through DdayWidgetTable.update.
            DdayWidgetTable.DdayWidgetRow ddayWidgetRow = db.findByWidgetId(widgetRow.widgetId);
            if (ddayWidgetRow == null) {
                Context applicationContext = getApplicationContext();
                DdayWidgetTable.DdayWidgetRow newRow = widgetRow;
                long insert;
                // The insert and the close happen while holding the DatabaseManager instance's
                // lock.
                synchronized (DatabaseManager.getInstance(applicationContext)) {
                    SQLiteDatabase database = DatabaseManager.getDatabase();
                    ContentValues values = new ContentValues();
                    values.put("widget_id", Integer.valueOf(newRow.widgetId));
                    values.put("dday_id", Integer.valueOf(newRow.ddayId));
                    insert = database.insert("DdayWidget", null, values);
                    DatabaseManager.close();
                }
                // SQLiteDatabase.insert returns -1 on failure, so the in-memory list only gains
                // the row, at the front, when the database row exists.
                if (insert != -1L) {
                    db.rows.add(0, newRow);
                }
            } else {
                db.update(getApplicationContext(), widgetRow);
            }

            // 디데이 업데이트.
            DdayTable ddayDb = DdayTable.getDdayTable(getApplicationContext());
            if (dday != null) {
                ddayDb.update(getApplicationContext(), dday);
            }

            // An explicit broadcast to the provider listing only this widget's id makes it redraw
            // with the new settings.
            Intent intent = new Intent(DdayWidgetSettingsStep2Activity.this, DdayBannerAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetRow.widgetId});
            sendBroadcast(intent);

            // Only non-premium users with a loaded interstitial see the ad; in that path the
            // result is not set here.
            if (!AppFormatUtil.isPremium(getApplicationContext()) && interstitialAd != null) {
                // 광고 보여주기.
                showInterstitialAd();
            } else {
                Intent finishIntent = new Intent();
                // The result carries the widget id, and step 1 passes this intent on as its own
                // result.
                finishIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetRow.widgetId);
                setResult(RESULT_OK, finishIntent);
                finish();
            }
        }

        // Super's return value is used even after OK has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request 1013 is passed on as this activity's result before it closes.
        if (requestCode == 1013 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.launch_textview:
                Intent intent = new Intent(DdayWidgetSettingsStep2Activity.this, WidgetCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("run_from_widget", "DDAY");
                startActivity(intent);
                break;
            case R.id.text_color_view:
                // The picker opens on the D-day's current text color and gets a new
                // DdayStep2AdListener for this activity as its callback.
                new ColorPickerDialog(this, getString(R.string.dday_text_color), dday.textColor,
                    new DdayStep2AdListener(this)).dialog.show();
                break;
        }
    }
}
