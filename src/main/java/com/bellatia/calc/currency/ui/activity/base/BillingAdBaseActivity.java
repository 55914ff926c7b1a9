package com.bellatia.calc.currency.ui.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.billing.BillingClientLifecycle;

import java.util.List;

import settings.AppFormatUtil;

import dialog.DialogUtils;

/**
 * A screen with ads that also asks Play Billing about the premium purchase. The answers come to the
 * hooks below, which each screen overrides under the name it uses: a restore query's answer to
 * onPurchaseChecked/onPurchaseQueried, any other answer to onPurchaseUpdated/onPurchasesUpdated/
 * onBillingResult.
 */
public abstract class BillingAdBaseActivity extends AdBaseActivity {

    /** The user's consent state, asked before ads are requested. */
    public static final class ConsentManager {
        public final ConsentInformation consentInformation;

        public ConsentManager(Context context) {
            consentInformation = UserMessagingPlatform.getConsentInformation(context);
        }
    }

    public ConsentManager consentManager;
    public BillingClientLifecycle billingClientLifecycle;
    /** Set before a restore query; CheckPremiumActivity names it isRestoring, MyIabActivity restoreRequested. */
    public boolean isRestoring, restoreRequested;
    public boolean adsRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentManager = new ConsentManager(this);
    }

    @Override
    public void onDestroy() {
        if (billingClientLifecycle != null) {
            billingClientLifecycle.billingClient.endConnection();
        }
        super.onDestroy();
    }

    /** Starts the ad SDK and the ads, once, when the consent allows it. */
    public void requestAds() {
        if (adsRequested || !consentManager.consentInformation.canRequestAds()) {
            return;
        }
        adsRequested = true;
        MobileAds.initialize(this);
        loadAds();
    }

    public void showAds(boolean show) {
        if (show) {
            requestAds();
        } else {
            removeAds();
        }
    }

    /** After a purchases check: ads unless the user has premium. */
    public void continueAfterPurchase() {
        showAds(!AppFormatUtil.isPremium(getApplicationContext()));
    }

    /** Without billing the premium flag stored by an earlier purchase decides. */
    public void onBillingUnavailable() {
        continueAfterPurchase();
    }

    public void initBilling() {
        if (billingClientLifecycle == null) {
            billingClientLifecycle = new BillingClientLifecycle(getApplicationContext(), this::onPurchasesResult);
        }
    }

    public void checkPurchase() {
        initBilling();
        billingClientLifecycle.queryPurchases();
    }

    public void onBillingError(int responseCode, String debugMessage) {
        DialogUtils.log("onBillingError: " + responseCode + " " + debugMessage, "BillingAdBaseActivity");
        Toast.makeText(this, getString(R.string.billing_error_msg, responseCode), Toast.LENGTH_LONG).show();
    }

    public void onBillingResult(boolean success, BillingResult billingResult) {
    }

    public void onPurchaseUpdated(boolean success, Purchase purchase) {
    }

    public void onPurchasesUpdated(boolean success, Purchase purchase) {
    }

    public void onPurchaseChecked(Purchase purchase) {
    }

    public void onPurchaseQueried(Purchase purchase) {
    }

    private void onPurchasesResult(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.USER_CANCELED) {
            onBillingError(code, result.getDebugMessage());
        }
        Purchase purchase = BillingClientLifecycle.findPremiumPurchase(purchases);
        if (isRestoring || restoreRequested) {
            isRestoring = false;
            restoreRequested = false;
            onPurchaseChecked(purchase);
            onPurchaseQueried(purchase);
        } else {
            boolean success = BillingClientLifecycle.isPurchased(purchase);
            onPurchaseUpdated(success, purchase);
            onPurchasesUpdated(success, purchase);
            onBillingResult(success, result);
        }
    }
}
