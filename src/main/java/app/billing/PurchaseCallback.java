package app.billing;

/**
 * Hears the outcome of a purchases query: the billing response code, and whether the premium
 * product is purchased.
 */
public interface PurchaseCallback {
    void onResult(int requestCode, boolean premium);
}
