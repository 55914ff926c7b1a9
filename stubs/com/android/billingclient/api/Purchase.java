// Stand-in for Google Play Billing: a purchase, read from its JSON record.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final JSONObject json;

    /** The record holds productId, purchaseState (a PurchaseState), purchaseToken, orderId, purchaseTime. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    /**
     * Returns the stored number as is. The library maps the record's raw state to these constants.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public String getOrderId() {
        return json.optString("orderId", null);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
