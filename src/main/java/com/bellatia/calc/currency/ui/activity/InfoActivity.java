/*
 * Shows an info screen: a themed background, the version text and a set of tappable rows, all
 * routed through one onClick switch on the view id. onCreate must run first, because it fills
 * appName and versionName, which the feedback row reads, and it registers this activity as the
 * listener for each row. Rows open the store, other activities, a social page in its app or the
 * browser, a feedback email, a terms dialog or a promo-code dialog. The promo row is hidden for
 * premium users, and the options menu adds a share action.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;
import com.bellatia.calc.currency.utils.Application;

import runnable.ActionRunnable;

import v3.ActionCallback;

import dialog.DialogUtils;

import strings.StringUtils;

import settings.AppFormatUtil;

public class InfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate from the app_name string, then reused in the feedback subject and
     * body.
     */
    public String appName;
    /**
     * Comes from DialogUtils.getAppVersion; it is shown in the version row and also sent in the
     * feedback body.
     */
    public String versionName;
    public ImageView bgImageView;
    public ViewGroup iconLayout;
    public TextView promoTextView;
    public final Handler handler = new Handler();
    /**
     * Counts taps on hidden_view. onClick checks it before incrementing, so the confirm dialog
     * first appears on the 11th tap and then on every 10th tap after that.
     */
    public int hiddenTapCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_info);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 10));

        bgImageView = findViewById(R.id.calc_bg_imageview);
        // The plain background color fills the image, and the theme color is multiplied over it
        // only where the ScreenUtils flag allows tinting.
        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        Drawable bgDrawable = new ColorDrawable(bgColor);
        bgImageView.setImageDrawable(bgDrawable);
        int imageViewColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            Window window = getWindow();
            // The status bar color is derived from the theme color by DialogUtils.scaleColor with
            // factor 0.1.
            window.setStatusBarColor(DialogUtils.scaleColor(0.1f, imageViewColor));
        }

        appName = getString(R.string.app_name);
        versionName = DialogUtils.getAppVersion(getApplicationContext());

        TextView versionTextView = findViewById(R.id.version_textview);
        versionTextView.setText(versionName);

        iconLayout = findViewById(R.id.icon_layout);
        // The icon, each row below and the hidden view all share this activity as their listener,
        // and onClick tells them apart by view id.
        iconLayout.setOnClickListener(this);

        findViewById(R.id.rate_textview).setOnClickListener(this);
        findViewById(R.id.more_apps_textview).setOnClickListener(this);
        findViewById(R.id.likeus_textview).setOnClickListener(this);
        findViewById(R.id.translation_textview).setOnClickListener(this);
        findViewById(R.id.send_feedback_textview).setOnClickListener(this);
        findViewById(R.id.who_help_us_textview).setOnClickListener(this);
        findViewById(R.id.terms_textview).setOnClickListener(this);
        findViewById(R.id.hidden_view).setOnClickListener(this);

        promoTextView = findViewById(R.id.promo_textview);
        // For premium users the promo row is hidden and gets no listener, so the promo case in
        // onClick only runs for non-premium users.
        boolean isPremium = AppFormatUtil.isPremium(getApplicationContext());
        if (isPremium) {
            promoTextView.setVisibility(View.GONE);
        } else {
            promoTextView.setOnClickListener(this);
        }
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
        switch (v.getId()) {
        case R.id.icon_layout:
            // Starts a pulse animation on the icon, then opens the store listing through
            // Application.openStore.
            iconLayout.startAnimation(AppFormatUtil.createPulseAnimation(1.05f, 0.85f));
            Application.openStore(InfoActivity.this);
            break;

        case R.id.promo_textview:
            // Asks for a promo code in an edit-text dialog; the entered value is handled by the
            // ActionCallback passed here, not in this class.
            DialogUtils.showEditTextDialog(this, getString(R.string.input_promo_code), null,
                    getString(R.string.menu_promocode), 20, getString(android.R.string.ok),
                    getString(android.R.string.cancel), new ActionCallback(this, 19));
            break;

        case R.id.rate_textview:
            // The review is marked done as soon as the row is tapped, whether or not the user goes
            // on to leave one.
            AppFormatUtil.markReviewDone(getApplicationContext());
            Application.openStore(InfoActivity.this);
            break;

        case R.id.more_apps_textview:
            Application.openMoreApps(InfoActivity.this);
            break;

        case R.id.likeus_textview:
            Intent facebookIntent;
            // If the package lookup throws, the web page URI is used instead, so the app URI is
            // only tried when that app is installed.
            try {
                getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0); // Checks if FB is even installed.
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/examplepage"));
            }

            // If no activity can handle the chosen intent, Crashlytics records the exception and
            // the tap has no visible effect.
            try {
                startActivity(facebookIntent);
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            break;

        case R.id.translation_textview:
            Context context = getApplicationContext();
            if (context != null) {
                // Stores true under req_volunteer_translation before TranslateActivity opens.
                StringUtils.putBoolean(context, 0, "req_volunteer_translation", true);
            }
            Intent translationIntent = new Intent(InfoActivity.this, TranslateActivity.class);
            startActivity(translationIntent);
            break;

        case R.id.who_help_us_textview:
            Intent whoHelpIntent = new Intent(InfoActivity.this, WhoHelpUsActivity.class);
            startActivity(whoHelpIntent);
            break;

        case R.id.send_feedback_textview:
            // Collects device model, OS version, language, country and device id so that each
            // feedback email carries this context; the user writes below the last line.
            String deviceModel = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;
            String language = DialogUtils.getLanguage();
            String displayLanguage = AppFormatUtil.getLocale().getDisplayLanguage();
            String networkCountry = DialogUtils.getCountryCode(getApplicationContext());
            String deviceId = ScreenUtils.getDeviceId(getApplicationContext());

            // Example: with appName X and language ko, the subject reads "[User feedback] Currency
            // Converter(X), ko".
            String title = "[User feedback] Currency Converter(" + appName + "), " + language;
            String content = "";
            content += "App name: " + appName + "(Currency Converter)\n";
            content += "App version: " + versionName + "\n";
            content += "Language: " + language + ", " + displayLanguage + "\n";
            content += "Country: " + networkCountry + "\n";
            content += "Model: " + deviceModel + "\n";
            content += "OS version: " + androidVersion + "\n";
            content += "Device ID: " + deviceId + "\n\n";
            content += "Leave your message in here:\n";

            DialogUtils.sendEmail(this, getString(R.string.menu_send_feedback), title, content, null);
            break;

        case R.id.terms_textview:

            try {
                // Uses the ko page when AppFormatUtil.isKorean() is true and the en page
                // otherwise, then shows it in a full-size WebView inside a dialog. Any exception
                // ends this case with no dialog shown.
                String url = "https://www.vendor.example/app/popup/calc_terms_and_conditions_" + (AppFormatUtil.isKorean() ? "ko" : "en") + ".html";
                WebView webView = new WebView(this);
                ViewGroup.LayoutParams wvLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(wvLayoutParams);
                webView.loadUrl(url);
                DialogUtils.showCustomViewDialog(this, getString(R.string.menu_terms), webView, getString(android.R.string.ok), null, null);

            } catch (Exception e) {
            }
            break;
        case R.id.hidden_view:
            // Because the check comes before the increment, the counter is 1 rather than 0 right
            // after a reset.
            if (hiddenTapCount >= 10) {
                hiddenTapCount = 0;
                DialogUtils.showConfirmDialog(this, "Revert paid user", "Change to normal user?", getString(android.R.string.ok), getString(android.R.string.cancel), false, new ActionRunnable(this, 20));
            }
            hiddenTapCount++;
            break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logs a share event, then shares the recommend text with a fixed short link appended. The
        // call still falls through to the superclass.
        if (id == R.id.menu_share) {
            ((Application) getApplication()).sendEvent(0, "info", "button_share_app", "GOOGLEPLAY");
            String shareContent = getString(R.string.recommend_content);
            shareContent += " - http://goo.gl/example";
            DialogUtils.shareText(this, getString(R.string.menu_share_app), shareContent);
        }
        return super.onOptionsItemSelected(item);
    }
}
