/*
 * Shows a web page under the more-apps title, with a themed toolbar and background. onCreate loads
 * one URL built from the current language, a store name and hasTitleBar=false, and hands page
 * events to MoreAppsWebViewClient. progressSpinner is only looked up in this class. Back presses
 * walk the WebView history before leaving the activity.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;

import format.FormatUtils;

import app.ui.callbacks.MoreAppsWebViewClient;

import dialog.DialogUtils;

import settings.AppFormatUtil;

public class MoreAppsActivity extends BaseActivity {
    public ImageView bgImageView;
    public ProgressBar progressSpinner;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_more_apps);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 12));

        progressSpinner = findViewById(R.id.progress_spinner_view);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new MoreAppsWebViewClient(this));

        // The lang parameter comes from DialogUtils.getLanguage(), and the appstore parameter
        // comes from FormatUtils.storeName(1).
        String url = "https://www.vendor.example/app/family.php?lang=" + DialogUtils.getLanguage()
                + "&appstore=" + FormatUtils.storeName(1)
                + "&hasTitleBar=false";
        webView.loadUrl(url);

        bgImageView = findViewById(R.id.calc_bg_imageview);
        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        Drawable bgDrawable = new ColorDrawable(bgColor);
        bgImageView.setImageDrawable(bgDrawable);
        int imageViewColor = AppFormatUtil.getThemeColor(getApplicationContext());
        // Same background scheme as the other screens: a plain color fill, a multiply tint where
        // allowed, and a status bar color derived with factor 0.1.
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            Window window = getWindow();
            window.setStatusBarColor(DialogUtils.scaleColor(0.1f, imageViewColor));
        }
    }

    @Override
    public final void onBackPressed() {
        // Goes back one page while the WebView has history; only on its first page does back close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
