/*
 * Runs the premium purchase screen. It shows a one-time price card, a purchase button and a
 * restore button, and talks to Play Billing through billingClientLifecycle from
 * BillingAdBaseActivity. onCreate calls initBilling before wiring the buttons, yet the purchase
 * and restore cases still check billingClientLifecycle for null and report onBillingError. A
 * purchase click builds a single-product flow for calc_no_ads and launches it. onPurchasesUpdated
 * stores the premium state and closes the screen on success, while onPurchaseQueried wraps
 * whatever purchase it receives in a BillingRestoreRunnable for the UI thread.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.ActivityUiRunnable;
import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.billing.PremiumType;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;
import com.bellatia.calc.currency.ui.view.SubsItemSelectableView;
import com.bellatia.calc.currency.utils.Application;

import app.ui.callbacks.BillingRestoreRunnable;

import java.util.Collections;
import java.util.Map;

import settings.AppFormatUtil;

import dialog.DialogUtils;

public class MyIabActivity extends BillingAdBaseActivity implements View.OnClickListener {

    public ImageView bgImageView;
    /**
     * Compared with premiumType in onPurchasesUpdated to choose between the setPremium path and
     * the stored premium_type path.
     */
    public static final int premiumTypeNone = 0;

    public SubsItemSelectableView oneTimeCardView;
    public Button purchaseSubsButton;
    public Button premiumRestoreButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.logDebug("onCreate", "MyIabActivity");
        setContentView(R.layout.activity_my_iab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 13));

        initBilling();

        oneTimeCardView = findViewById(R.id.one_time_cardview);
        oneTimeCardView.setOnClickListener(this);
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        // The price text comes from the cached onetime_price_formatted preference; until that is
        // stored, the card shows an empty price.
        oneTimeCardView.setText(getString(R.string.forever), spref.getString("onetime_price_formatted", ""));

        purchaseSubsButton = findViewById(R.id.purchase_subs_btn);
        // A non-empty cached subs_year_trial_period switches the button label to free trial; an
        // empty or missing value keeps the purchase label.
        int trialPeriodResId = (spref.getString("subs_year_trial_period", "").length() > 0 ?
                R.string.menu_free_trial : R.string.menu_purchase);
        purchaseSubsButton.setText(trialPeriodResId);
        purchaseSubsButton.setOnClickListener(this);

        premiumRestoreButton = findViewById(R.id.premium_restore_btn);
        boolean isPremium = AppFormatUtil.isPremium(getApplicationContext());
        if (isPremium) {
            // Premium users get no restore layout and no listener, so the restore case only runs
            // for non-premium users.
            findViewById(R.id.premium_restore_layout).setVisibility(View.GONE);
        } else {
            premiumRestoreButton.setOnClickListener(this);
        }

        bgImageView = findViewById(R.id.calc_bg_imageview);
        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        Drawable bgDrawable = new ColorDrawable(bgColor);
        bgImageView.setImageDrawable(bgDrawable);
        int imageViewColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            Window window = getWindow();
            window.setStatusBarColor(DialogUtils.scaleColor(0.1f, imageViewColor));
        }
    }

    @Override
    public final void onDestroy() {
        DialogUtils.logDebug("onDestroy", "MyIabActivity");
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        DialogUtils.logDebug("onPause", "MyIabActivity");
        super.onPause();
    }

    @Override
    public final void onResume() {
        DialogUtils.logDebug("onResume", "MyIabActivity");
        super.onResume();
    }

    @Override
    public final void onPurchasesUpdated(boolean ok, Purchase purchaseResult) {
        if (ok) {
            // runOnUiThread runs the runnable at once if already on the UI thread and queues it
            // otherwise; the preference writes below do not wait for it.
            runOnUiThread(new ActivityUiRunnable(this, 18));

            // Starts at 5 and becomes 2 when the purchase lists calc_no_ads; a null purchase or an
            // empty product list keeps 5.
            int premiumType = 5;
            if (purchaseResult != null) {
                purchaseResult.getProducts().size();
                if (purchaseResult.getProducts().size() > 0) {
                    for (final String sku : purchaseResult.getProducts()) {
                        switch (sku) {
                        case "calc_no_ads":
                            premiumType = 2;
                            break;
                        }
                    }
                }
            }

            if (premiumType == premiumTypeNone) {
                Context context = getApplicationContext();
                if (context != null) {
                    AppFormatUtil.setPremium(context, true);
                }
            } else {
                Context context = getApplicationContext();
                if (context != null) {
                    SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putBoolean("apple", true);
                    // The enum is indexed from one: premiumType 2 stores values()[1] and 5 stores
                    // values()[4], so PremiumType must have at least five constants. Both keys are
                    // written in a single apply.
                    editor.putString("premium_type", PremiumType.values()[premiumType - 1].name());
                    editor.apply();
                }
            }
            // Closes the screen only on a successful update; a failed one leaves the user on this
            // screen.
            finish();
        }
    }

    @Override
    public final void onPurchaseQueried(Purchase purchaseResult) {
        // Only purchase state 1, which Play Billing defines as PURCHASED, counts as data; null or
        // pending results pass false.
        boolean hasData = purchaseResult != null && purchaseResult.getPurchaseState() == 1;
        runOnUiThread(new BillingRestoreRunnable(this, hasData, purchaseResult, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.one_time_cardview:
            oneTimeCardView.setChecked(true);
            // Choosing the one-time card sets the label to purchase, replacing any free trial
            // label set in onCreate.
            purchaseSubsButton.setText(R.string.menu_purchase);
            break;

        case R.id.purchase_subs_btn:

            ((Application) getApplication()).sendEvent(0, "my_iab", "button_purchse_premium", null);
            // Each missing piece (the lifecycle, the details map or the calc_no_ads entry) stops
            // the click with onBillingError code 10 before any flow starts.
            if (billingClientLifecycle == null) {
                onBillingError(10, "billingClientLifecycle is null");
                return;
            }

            DialogUtils.logDebug("buyPreimumInapp", "BillingAdBaseActivity");
            // Current value of the product details, null when not yet set
            Map<String, ProductDetails> productDetailsMap = billingClientLifecycle.productDetailsLiveData.getValue();
            if (productDetailsMap == null) {
                onBillingError(10, "productDetails map is null");
                return;
            }
            ProductDetails productDetails = productDetailsMap.get("calc_no_ads");
            DialogUtils.logDebug("buyPreimumInapp, productDetails: " + productDetails, "BillingAdBaseActivity");
            if (productDetails == null) {
                onBillingError(10, "productDetails is null");
                return;
            }

            // One product, bought once: no offer token, old purchase or replacement mode.
            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).build();
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams)).build();

            // A client that is not ready only gets an error logged; launchBillingFlow is still
            // called, and its response code and debug message are logged.
            if (!billingClientLifecycle.billingClient.isReady()) {
                DialogUtils.logError("launchBillingFlow: BillingClient is not ready", "BillingLifecycle");
            }
            BillingResult billingResult = billingClientLifecycle.billingClient.launchBillingFlow(this, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            DialogUtils.logDebug("launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage, "BillingLifecycle");
            break;

        case R.id.premium_restore_btn:
            ((Application) getApplication()).sendEvent(0, "my_iab", "button_premium_restore", null);
            if (billingClientLifecycle == null) {
                onBillingError(16, "billingClientLifecycle is null");
            } else {
                DialogUtils.logDebug("restorePremium", "BillingAdBaseActivity");
                // Set before queryPurchases starts, so code that reads the flag while the query
                // runs already sees true; a null lifecycle reports code 16 instead.
                restoreRequested = true;
                billingClientLifecycle.queryPurchases();
            }
            break;
        }
    }
}
