/*
 * Opens a Play Billing connection in its constructor and serves as the client's purchases listener
 * and its connection listener. When setup finishes, its result is kept, and on OK the premium
 * product's details are fetched into productDetailsLiveData. queryPurchases may be called before
 * setup answers; it then sets queryOnConnect, and the query runs from onBillingSetupFinished.
 * Every purchases answer, from a query, a purchase flow or a failed setup, passes through
 * onPurchasesUpdated, which stores the list only on OK and always forwards it to listener.
 */
package com.bellatia.calc.currency.billing;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to Play Billing: it keeps the purchases and the product details it finds, and
 * hands every purchases answer, of a query or of a purchase flow, to its listener.
 */
public class BillingClientLifecycle implements BillingClientStateListener, PurchasesUpdatedListener {

    /** The one product: premium, without ads. */
    public static final String PRODUCT_ID = "calc_no_ads";

    /**
     * Holds the last list from an OK answer; a failed answer leaves the previous value.
     */
    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    public final MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();
    public final BillingClient billingClient;
    public final PurchasesUpdatedListener listener;

    /** The connection's answer, null while it is being made. */
    private BillingResult setupResult;
    /**
     * Set when a purchases query was asked for before setup answered.
     */
    private boolean queryOnConnect;

    public BillingClientLifecycle(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        // With pending purchases enabled a purchase can be PENDING, which isPurchased does not
        // count as bought.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Stored before the pending query below, so queryPurchases sees a non-null result and does
        // not defer again.
        setupResult = result;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryProductDetails();
        }
        // The deferred query runs even when setup failed, so its caller still gets an answer, with
        // the failure code.
        if (queryOnConnect) {
            queryPurchases();
        }
    }

    /** Calls made after this answer SERVICE_DISCONNECTED, which the listener hears. */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /** Asks for the purchases, once connected. */
    public void queryPurchases() {
        // Assigning, not only setting, also clears the flag once setup has answered, so a query
        // run from onBillingSetupFinished does not leave it set.
        queryOnConnect = setupResult == null;
        if (queryOnConnect) {
            return;
        }
        if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A failed setup is passed on as a purchases answer with a null list, so the listener
            // learns the response code; findPremiumPurchase treats null as no purchase.
            onPurchasesUpdated(setupResult, null);
            return;
        }
        // The async answer has the same shape as a purchases update, so it is routed through
        // onPurchasesUpdated.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), this::onPurchasesUpdated);
    }

    public void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build(), (result, detailsList) -> {
            // The map is keyed by product id; since only PRODUCT_ID is requested, it has at most
            // that one entry.
            Map<String, ProductDetails> details = new HashMap<>();
            for (ProductDetails productDetails : detailsList) {
                details.put(productDetails.getProductId(), productDetails);
            }
            // Each answer replaces the previous map as a whole.
            productDetailsLiveData.setValue(details);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases.setValue(purchaseList);
        }
        listener.onPurchasesUpdated(result, purchaseList);
    }

    /** The purchase of the premium product among these, or null. */
    public static Purchase findPremiumPurchase(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                // A purchase can list several products; the first one that includes PRODUCT_ID is
                // returned.
                if (purchase.getProducts().contains(PRODUCT_ID)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public static boolean isPurchased(Purchase purchase) {
        // Pending and other non-purchased states count as not bought.
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }
}
