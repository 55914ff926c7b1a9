// Stand-in for Google Play Billing: the store's details of a product. The stand-in store has none,
// so no instance is made.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    private ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
