/*
 * Credits screen on the shared tinted background, with two rows that each open a web page.
 * onCreate applies the theme colours and registers the activity as the click listener for both
 * rows. onClick maps the tapped row to a view intent for that row's web address and starts it.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;

import settings.AppFormatUtil;

import dialog.DialogUtils;

public class WhoHelpUsActivity extends BaseActivity implements View.OnClickListener {

    public ImageView bgImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_who_help_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_who_help_us);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 17));

        // The background is a solid drawable in the background colour, multiplied by the theme
        // colour where tinting is supported; the status bar colour comes from scaleColor applied
        // to the theme colour.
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

        // Both rows share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.currency_info_layout).setOnClickListener(this);
        findViewById(R.id.nation_flag_layout).setOnClickListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not listed below, in which case nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.currency_info_layout:
                // ACTION_VIEW with a web URI lets the system choose an app, usually a browser, to
                // open the page.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://openexchangerates.org"));
                break;
            case R.id.nation_flag_layout:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.icondrawer.com"));
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
