/*
 * Reports and repairs the state of the no-ads purchase. On open it starts a delayed check. Billing
 * callbacks from the base class then store the purchase or the error code and rebuild a text
 * report of the device id and payment history. Each callback posts its view update through
 * runOnUiThread, so views are only changed on the UI thread. The buttons let the user restore by
 * querying purchases again, open the store's order history, or consume purchases. Consuming goes
 * through BillingManager after a code-3 billing error, and otherwise consumes each purchase held
 * by the billing lifecycle.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.BillingErrorRunnable;
import platform.ScreenUtils;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.i_2;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.billing.BillingClientLifecycle;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;

import billing.BillingManager;

import java.util.Date;
import java.util.List;

import consent.ConsumeListener;

import app.ui.callbacks.BillingRestoreRunnable;
import app.ui.callbacks.PremiumStateRunnable;

import settings.AppFormatUtil;

import v3.ActionCallback;

import dialog.DialogUtils;

public class CheckPremiumActivity extends BillingAdBaseActivity implements View.OnClickListener {

    /**
     * The handler is created when the activity is constructed, so it uses the main thread's
     * looper, and startCheck posts its delayed step here.
     */
    public final Handler handler = new Handler();

    public boolean isCheckRunning;

    public ViewGroup msgLayout;
    public TextView titleTextView;
    public TextView statusTextView;
    public TextView msgTextView;
    public ProgressBar checkProgressBar;
    public Button restoreButton;
    public Button orderHistoryButton;
    public Button consumeButton;

    public ImageView bgImageView;

    /**
     * Set by onBillingError and onPurchaseUpdated, and cleared again by startCheck before each
     * check.
     */
    public boolean isQueryDone;
    public Purchase purchase;
    /**
     * Stays -1 until onBillingError stores a code. It appears in the no-purchase line of the
     * report, and a value of 3 changes what the consume button does.
     */
    public int billingResponseCode = -1;
    public boolean isAdFreePurchased = false;
    /**
     * Rebuilt from scratch on each updatePurchaseInfo call.
     */
    public String historyText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_premium);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initBilling();

        checkProgressBar = (ProgressBar) findViewById(R.id.check_progress_bar);
        titleTextView = (TextView) findViewById(R.id.premium_title_textview);
        statusTextView = (TextView) findViewById(R.id.premium_status_textview);
        msgLayout = (ViewGroup) findViewById(R.id.msg_layout);
        msgLayout.setVisibility(View.GONE);
        msgTextView = (TextView) findViewById(R.id.msg_textview);

        restoreButton = (Button) findViewById(R.id.premium_restore_btn);
        restoreButton.setOnClickListener(this);
        orderHistoryButton = (Button) findViewById(R.id.order_history_btn);
        orderHistoryButton.setOnClickListener(this);

        // Only non-premium users get the restore button made visible; for others it keeps the
        // visibility set in the layout.
        if (!AppFormatUtil.isPremium(this)) {
            restoreButton.setVisibility(View.VISIBLE);
        }
        consumeButton = (Button) findViewById(R.id.consume_btn);
        consumeButton.setOnClickListener(this);
        consumeButton.setVisibility(View.GONE);

        bgImageView = (ImageView) findViewById(R.id.calc_bg_imageview);

        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(bgColor));

        int themeColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, themeColor));
        }

        // Runs last, once every view field used by the check and the report is bound.
        startCheck();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onBillingError(final int responseCode, final String debugMessage) {
        super.onBillingError(responseCode, debugMessage);
        // The code is stored before updatePurchaseInfo so the report can show it; with no purchase
        // and code 3 the line reads "- No purchase record (3)".
        billingResponseCode = responseCode;

        isQueryDone = true;
        updatePurchaseInfo();

        runOnUiThread(new BillingErrorRunnable(13, this, debugMessage));
    }

    @Override
    public final void onPurchaseUpdated(final boolean success, final Purchase purchase) {
        // The purchase is stored even when it is null or unsuccessful, so the report always
        // describes the latest callback. A null purchase gives the no-record line with the last
        // billingResponseCode.
        this.purchase = purchase;
        isQueryDone = true;
        updatePurchaseInfo();

        if (success) {
            runOnUiThread(new PremiumStateRunnable(this, 0));
        }
    }

    @Override
    public final void onPurchaseChecked(final Purchase purchase) {
        // Only a non-null purchase in state 1 counts as restored. A pending purchase (state 2) or
        // a null purchase gives false, and the runnable receives the purchase either way.
        boolean success = false;

        if (purchase != null) {
            if (purchase.getPurchaseState() == 1) {
                success = true;
            }
        }
        runOnUiThread(new BillingRestoreRunnable(this, success, purchase, 0));
    }

    public final void openOrderHistory() {
        String sku = "calc_no_ads";
        // The package name is appended to the format string before formatting, and the sku then
        // replaces %s, so the URL ends with both as query parameters.
        String uri = String.format("https://play.google.com/store/account/orderhistory?purchaseFilter=apps&sku=%s&package=" + getPackageName(), sku);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.premium_restore_btn) {
            // The local codes 16 and 17 go through onBillingError, so they also overwrite
            // billingResponseCode and appear in the report. A later consume press then no longer
            // takes the code-3 path.
            if (billingClientLifecycle == null) {
                onBillingError(16, "billingClientLifecycle is null");
            } else {
                DialogUtils.log("restorePremium", "BillingAdBaseActivity");
                isRestoring = true;
                billingClientLifecycle.queryPurchases();
            }
        } else if (v.getId() == R.id.order_history_btn) {
            openOrderHistory();
        } else if (v.getId() == R.id.consume_btn) {
            // After a billing error with code 3, consuming does not use the billing client. It
            // goes through BillingManager with a null token and state -1, with a ConsumeListener
            // tagged 23 as the callback.
            if (billingResponseCode == 3) {
                String deviceId = ScreenUtils.getDeviceId(getApplicationContext());
                BillingManager.getInstance(getApplicationContext())
                        .updatePurchase(deviceId, null, -1, new ConsumeListener(this, 23));
            } else if (billingClientLifecycle == null) {
                onBillingError(17, "billingClientLifecycle is null");
            } else {
                DialogUtils.log("consumeAsync", "BillingLifecycle");

                // Current value of the purchases LiveData, null when not yet set
                List<Purchase> purchaseList = billingClientLifecycle.purchases.getValue();
                if (purchaseList != null) {
                    // Each purchase is consumed with its own request. A null token throws and
                    // stops the loop, but the requests already sent for earlier purchases are not
                    // withdrawn.
                    for (Purchase purchase : purchaseList) {
                        String purchaseToken = purchase.getPurchaseToken();
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        billingClientLifecycle.billingClient.consumeAsync(consumeParams, new ActionCallback(billingClientLifecycle, 12));
                    }
                }
            }
        }
    }

    public final void startCheck() {
        statusTextView.setText("Checking...");
        checkProgressBar.setVisibility(View.VISIBLE);
        isQueryDone = false;
        isCheckRunning = false;

        // The i_2 runnable with tag 20 runs one second later on the main thread.
        handler.postDelayed(new i_2(this, 20), 1000L);
    }

    public final void updatePurchaseInfo() {
        // The report starts with the device id and a blank line, and the previous report is
        // discarded.
        historyText = "Device ID: " + ScreenUtils.getDeviceId(getApplicationContext()) + "\n\n";

        historyText += "Google Payment History\n";
        if (purchase != null) {
            // Only the first product is compared. This flag is never set back to false, and the
            // null branch leaves it unchanged. The product line always reads "Lifetime".
            isAdFreePurchased = !purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equals("calc_no_ads");
            historyText += "- Product: Lifetime";
            String orderId = purchase.getOrderId();
            // An absent or empty order id prints here as "null".
            historyText += "\n- Order ID: " + (TextUtils.isEmpty(orderId) ? null : orderId);
            historyText += "\n- State: ";
            // For a bought purchase the block reads, for example, "- Product: Lifetime", "- Order
            // ID: …", "- State: Purchased" and then the time. An unknown state 5 prints "Purchase
            // state: 5".
            switch (purchase.getPurchaseState()) {
                case 0:
                    historyText += "Not purchased";
                    break;
                case 1:
                    historyText += "Purchased";
                    break;
                case 2:
                    historyText += "Pending";
                    break;
                default:
                    historyText += "Purchase state: " + purchase.getPurchaseState();
                    break;
            }
            // An absent purchase time is 0, which prints as the epoch.
            historyText += "\n- Time: " + new Date(purchase.getPurchaseTime());
        } else {
            historyText += "- No purchase record (" + billingResponseCode + ")\n";
        }

        // The display update is posted with tag 1; onPurchaseUpdated posts tag 0 separately after
        // a successful update.
        runOnUiThread(new PremiumStateRunnable(this, 1));
    }

}
