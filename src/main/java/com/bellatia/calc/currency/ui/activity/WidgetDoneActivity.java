/*
 * Final confirmation screen on the themed background, with a single done button that closes it
 * with RESULT_OK.
 */
package com.bellatia.calc.currency.ui.activity;

import platform.ScreenUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;

import settings.AppFormatUtil;

import dialog.DialogUtils;

public class WidgetDoneActivity extends BaseActivity implements View.OnClickListener {

    public ImageView bgImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_done);

        // Same theming as the other screens: a solid background colour, tinted by the theme colour
        // where supported, and a status bar colour derived from it.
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

        findViewById(R.id.done_textview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The intent this activity was started with is handed back as the result data, so the
            // caller receives the extras it supplied.
            case R.id.done_textview:
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }
}
