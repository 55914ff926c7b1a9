/*
 * Shows the calculator widget settings screen only to non-premium users, as a premium upsell with
 * a purchase button, ads and a theme-tinted background, and returns premium users at once with
 * RESULT_OK. The premium flag in AppFormatUtil is checked in onCreate and again in onStart, and
 * onPurchaseUpdated rewrites it from billing results. The OK menu item, onStart and a successful
 * purchase all leave through checkPremiumAndFinish, while a result for request code 1013 is passed
 * straight back with the returned data.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.ActivityUiRunnable;
import platform.ScreenUtils;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;

import billing.BillingManager;

import runnable.ActionRunnable;

import settings.AppFormatUtil;

import v3.ActionCallback;

import dialog.DialogUtils;

public class CalcFullWidgetSettingsActivity extends BillingAdBaseActivity implements View.OnClickListener {

    public MenuItem okMenuItem;
    public ProgressBar doneProgressBar;

    public ImageView bgImageView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calc_full_widget_setting);

        // Returning here leaves the toolbar, doneProgressBar, the ad views and bgImageView
        // unbound, so no later code may rely on them for a premium user.
        if (AppFormatUtil.isPremium(getApplicationContext())) {
            checkPremiumAndFinish();
            return;
        }

        // With the two resources the title reads "<calculator> - <widget settings>".
        String titleString = String.format("%s - %s", getString(R.string.menu_calculator), getString(R.string.widget_settings));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(titleString);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar);

        // Posts an ActivityUiRunnable that holds this activity, with tag 17, to run 5000 ms after
        // creation on the progress bar's message queue.
        doneProgressBar.postDelayed(new ActivityUiRunnable(this, 17), 5000L);

        actionCallback = new ActionCallback((Object) this, 13);

        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        adEmptyLayout = (ViewGroup) findViewById(R.id.ad_empty_layout);

        TextView premiumDescTextView = (TextView) findViewById(R.id.premium_desc_textview);
        ViewGroup purchaseButtonLayout = (ViewGroup) findViewById(R.id.purchase_button_layout);
        // The tint is the theme color run through DialogUtils.scaleColor with 0.5, and the status
        // bar below uses the same helper with 0.1.
        ColorStateList colorStateList = ColorStateList.valueOf(DialogUtils.scaleColor(0.5f, AppFormatUtil.getThemeColor(getApplicationContext())));
        ViewCompat.setBackgroundTintList(purchaseButtonLayout, colorStateList);
        purchaseButtonLayout.setOnClickListener(this);

        // The text is the intro line, a blank line, then one bullet line for each premium benefit.
        String premiumDesc = getString(R.string.premium_benefit_desc) + "\n\n"
                + "\u2022 " + getString(R.string.premium_benefit_adfree) + "\n"
                + "\u2022 " + getString(R.string.premium_benefit_support_us);
        premiumDescTextView.setText(premiumDesc);

        checkPurchase();

        bgImageView = (ImageView) findViewById(R.id.calc_bg_imageview);

        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(bgColor));

        int themeColor = AppFormatUtil.getThemeColor(getApplicationContext());
        // Both tints depend on ScreenUtils capability flags, so where a flag is false the
        // background keeps its plain color or the status bar keeps its default.
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, themeColor));
        }

        loadAds();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_ok, menu);

        okMenuItem = menu.findItem(R.id.menu_ok);
        // The OK item starts hidden, and when it is selected it goes through checkPremiumAndFinish
        // like the other exits.
        okMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ok:
                checkPremiumAndFinish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Rechecking here closes the screen when premium was set while another activity, such as
        // the purchase screen, was in front.
        if (AppFormatUtil.isPremium(this)) {
            checkPremiumAndFinish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_button_layout: {
                Intent intent = new Intent(this, MyIabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result for request code 1013 is forwarded as RESULT_OK with the returned data
        // whatever its resultCode, and then the screen closes.
        if (requestCode == 1013) {
            setResult(RESULT_OK, data);

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPurchaseUpdated(final boolean success, final Purchase purchase) {
        if (success) {
            AppFormatUtil.setPremium(getApplicationContext(), true);
            checkPremiumAndFinish();
        } else {
            // A failed update with a purchase in a state other than 1 (labelled "Purchased" in
            // CheckPremiumActivity) is reported to BillingManager with the device id, token and
            // state, and the premium flag is left unchanged. A null purchase, a purchase in state
            // 1 or a missing BillingManager clears the flag.
            if (purchase != null && purchase.getPurchaseState() != 1) {
                BillingManager billingManager = BillingManager.getInstance(getApplicationContext());
                if (billingManager != null) {
                    String deviceId = ScreenUtils.getDeviceId(getApplicationContext());
                    billingManager.updatePurchase(deviceId, purchase.getPurchaseToken(), purchase.getPurchaseState(), new ActionRunnable(this, 15));
                } else {
                    AppFormatUtil.setPremium(getApplicationContext(), false);
                }
            } else {
                AppFormatUtil.setPremium(getApplicationContext(), false);
            }
        }
    }

    public final void checkPremiumAndFinish() {
        boolean isAdFree = AppFormatUtil.isPremium(getApplicationContext());
        // A non-premium user with a loaded interstitial is shown the ad instead, and this call
        // then returns without setting a result or finishing.
        if (!isAdFree && interstitialAd != null) {
            showInterstitialAd();
            return;
        }
        // The result carries back the intent that started this activity.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
