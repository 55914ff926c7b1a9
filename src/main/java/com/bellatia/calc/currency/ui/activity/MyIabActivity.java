package com.bellatia.calc.currency.ui.activity;

import platform.ScreenUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.d_2;
import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.z_2;
import androidx.preference.c0_2;

import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n_2;
import com.google.android.gms.internal.ads.f_2;
import com.google.android.gms.internal.play_billing.zzbe;
import com.google.android.gms.internal.play_billing.zzco;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;
import com.bellatia.calc.currency.ui.view.SubsItemSelectableView;
import com.bellatia.calc.currency.utils.Application;

import app.ui.callbacks.BillingRestoreRunnable;

import builders.ProductParamsBuilder;

import updates.SubscriptionUpdate;

import java.util.ArrayList;
import java.util.Map;

import lists.FixedList;
import lists.FixedLists;

import settings.AppFormatUtil;

import dialog.DialogUtils;

/**
 * Premium purchase screen. It offers the one-time "calc_no_ads" product and a restore button for
 * users who are not premium yet.
 */
public class MyIabActivity extends BillingAdBaseActivity implements View.OnClickListener {

    public ImageView bgImageView;
    public static final int premiumTypeNone = 0;

    public SubsItemSelectableView oneTimeCardView;
    public Button purchaseSubsButton;
    public Button premiumRestoreButton;

    public MyIabActivity() {
        new Handler();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.logDebug("onCreate", "MyIabActivity");
        setContentView(R.layout.activity_my_iab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        y(toolbar);
        w().o1(true);
        w().p1();
        toolbar.setNavigationOnClickListener(new b_2(this, 13));

        initBilling();

        oneTimeCardView = findViewById(R.id.one_time_cardview);
        oneTimeCardView.setOnClickListener(this);
        SharedPreferences spref = getSharedPreferences(c0_2.a(this), MODE_PRIVATE);
        // Price and trial texts come from values stored earlier. If nothing is stored, the price
        // shows empty and the button reads "purchase" rather than "free trial".
        oneTimeCardView.setText(getString(R.string.forever), spref.getString("onetime_price_formatted", ""));

        purchaseSubsButton = findViewById(R.id.purchase_subs_btn);
        int trialPeriodResId = (spref.getString("subs_year_trial_period", "").length() > 0 ?
                R.string.menu_free_trial : R.string.menu_purchase);
        purchaseSubsButton.setText(trialPeriodResId);
        purchaseSubsButton.setOnClickListener(this);

        premiumRestoreButton = findViewById(R.id.premium_restore_btn);
        boolean isPremium = AppFormatUtil.isPremium(getApplicationContext());
        // Premium users see no restore layout, and the restore button gets no listener.
        if (isPremium) {
            findViewById(R.id.premium_restore_layout).setVisibility(View.GONE);
        } else {
            premiumRestoreButton.setOnClickListener(this);
        }

        bgImageView = findViewById(R.id.calc_bg_imageview);
        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        Drawable bgDrawable = new ColorDrawable(bgColor);
        bgImageView.setImageDrawable(bgDrawable);
        int imageViewColor = AppFormatUtil.getTintColor(getApplicationContext());
        if (ScreenUtils.useColorFilter) {
            bgImageView.setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            Window window = getWindow();
            window.setStatusBarColor(DialogUtils.darkenColor(0.1f, imageViewColor));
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
    public final void onPurchasesUpdated(boolean ok, n_2 purchaseResult) {
        // Nothing happens unless ok is true. In that case the screen always closes at the end.
        if (ok) {
            runOnUiThread(new d_2(this, 18));

            // premiumType starts at 5 and becomes 2 when the purchased ids include "calc_no_ads".
            // The chosen value is stored as a string under "premium_type".
            int premiumType = 5;
            if (purchaseResult != null) {
                purchaseResult.a().size();
                if (purchaseResult.a().size() > 0) {
                    for (final String sku : purchaseResult.a()) {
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
                    SharedPreferences spref = context.getSharedPreferences(c0_2.a(context), MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putBoolean("apple", true);
                    editor.putString("premium_type", f_2.v(premiumType));
                    editor.apply();
                }
            }
            finish();
        }
    }

    @Override
    public final void onPurchaseQueried(n_2 purchaseResult) {
        // A null result counts as no data. The result is still passed on to the runnable as it is.
        boolean hasData = purchaseResult != null && purchaseResult.b() == 1;
        runOnUiThread(new BillingRestoreRunnable(this, hasData, purchaseResult, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.one_time_cardview:
            oneTimeCardView.setChecked(true);
            // Choosing the one-time card always relabels the button as a plain purchase, replacing
            // any free-trial label.
            purchaseSubsButton.setText(R.string.menu_purchase);
            break;

        case R.id.purchase_subs_btn:

            ((Application) getApplication()).sendEvent(0, "my_iab", "button_purchse_premium", null);
            // Each check below reports error 10 and returns before any billing flow starts.
            if (billingClientLifecycle == null) {
                onBillingError(10, "billingClientLifecycle is null");
                return;
            }

            DialogUtils.logDebug("buyPreimumInapp", "BillingAdBaseActivity");
            // Current value of the product details; the unset marker counts as no value
            Object liveValue = billingClientLifecycle.productDetailsLiveData.e;
            Map<String, l_2> productDetailsMap = (Map<String, l_2>) (liveValue == z_2.k_3 ? null : liveValue);
            if (productDetailsMap == null) {
                onBillingError(10, "productDetails map is null");
                return;
            }
            // This id must match the one checked in onPurchasesUpdated. Otherwise a completed
            // purchase would not be recognised there.
            l_2 productDetails = productDetailsMap.get("calc_no_ads");
            DialogUtils.logDebug("buyPreimumInapp, productDetails: " + productDetails, "BillingAdBaseActivity");
            if (productDetails == null) {
                onBillingError(10, "productDetails is null");
                return;
            }

            ProductParamsBuilder builder = new ProductParamsBuilder(11, null);
            builder.productDetails = productDetails;
            // The offer token is copied only when present. The check below then requires it only
            // when the product's h field is non-null.
            if (productDetails.a() != null) {
                final String offerToken = productDetails.a().c;
                if (offerToken != null) {
                    builder.offerToken = offerToken;
                }
            }

            zzbe.zzc((l_2) builder.productDetails,
                    "ProductDetails is required for constructing ProductDetailsParams.");
            if (((l_2) builder.productDetails).h != null) {
                zzbe.zzc((String) builder.offerToken,
                        "offerToken is required for constructing ProductDetailsParams for subscriptions.");
            }
            com.android.billingclient.api.c_2 productParams = new c_2(builder);

            // The list always holds exactly one element here, so the empty-list exception cannot
            // fire on this path.
            Object[] paramsArray = {productParams};
            AppFormatUtil.checkElementsNotNull(1, paramsArray);
            FixedList keyProducts = FixedLists.fromArray(1, paramsArray);
            ArrayList<c_2> productDetailsParamsList = new ArrayList<>(keyProducts);
            boolean hasProductList = !productDetailsParamsList.isEmpty();
            if (!hasProductList) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            productDetailsParamsList.forEach(new a0_2());

            e_2 billingFlowParams = new e_2();
            billingFlowParams.a = hasProductList && !productDetailsParamsList.get(0).a.d().isEmpty();
            billingFlowParams.b = null;
            billingFlowParams.c = null;
            // Every input to these two checks is null, so both flags are false and the "not both"
            // exception is never thrown from here.
            boolean hasOldPurchaseInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchaseInfo && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // No old purchase token or external transaction id is passed, and the replacement mode
            // is 0.
            SubscriptionUpdate updateParams = new SubscriptionUpdate(0);
            updateParams.oldPurchaseToken = null;
            updateParams.replacementMode = 0;
            updateParams.externalTransactionId = null;
            billingFlowParams.d = updateParams;
            billingFlowParams.f = new ArrayList<>();
            billingFlowParams.g = false;
            billingFlowParams.e = zzco.zzk(productDetailsParamsList);

            // A client that is not ready is only logged. The launch below is still attempted.
            if (!billingClientLifecycle.billingClient.d()) {
                DialogUtils.logError("launchBillingFlow: BillingClient is not ready", "BillingLifecycle");
            }
            com.android.billingclient.api.f_2 billingResult = billingClientLifecycle.billingClient.e(this, billingFlowParams);
            int responseCode = billingResult.a;
            String debugMessage = billingResult.b;
            // The response code is only logged, and nothing in this method acts on it.
            DialogUtils.logDebug("launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage, "BillingLifecycle");
            break;

        case R.id.premium_restore_btn:
            ((Application) getApplication()).sendEvent(0, "my_iab", "button_premium_restore", null);
            if (billingClientLifecycle == null) {
                // Restore failures use error code 16, distinct from the purchase path's 10.
                onBillingError(16, "billingClientLifecycle is null");
            } else {
                DialogUtils.logDebug("restorePremium", "BillingAdBaseActivity");
                // The flag is set before the query starts, so it is already true when any result
                // is delivered.
                restoreRequested = true;
                billingClientLifecycle.queryPurchases();
            }
            break;
        }
    }
}
