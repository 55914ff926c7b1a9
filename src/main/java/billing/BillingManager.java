package billing;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.billing.BillingClientLifecycle;

import java.util.List;

import app.ads.DismissCallback;
import app.billing.PurchaseCallback;

/**
 * The billing helper of screens that only need to know whether the user has premium. Each
 * getInstance call gives a helper of its own, so the queries of several screens do not mix: it
 * connects, asks for the purchases and hands the answer to the callback.
 */
public final class BillingManager implements PurchasesUpdatedListener {

    public final Context context;
    private PurchaseCallback callback;
    private BillingClientLifecycle lifecycle;

    private BillingManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BillingManager getInstance(Context context) {
        return new BillingManager(context);
    }

    public void queryPurchases(PurchaseCallback callback) {
        this.callback = callback;
        lifecycle = new BillingClientLifecycle(context, this);
        lifecycle.queryPurchases();
    }

    public void query(PurchaseCallback callback) {
        queryPurchases(callback);
    }

    public void registerCallback(PurchaseCallback callback) {
        queryPurchases(callback);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        lifecycle.billingClient.endConnection();
        callback.onResult(result.getResponseCode(),
                BillingClientLifecycle.isPurchased(BillingClientLifecycle.findPremiumPurchase(purchases)));
    }

    /**
     * A purchase in a state the app cannot confirm. There is no server here to report it to, so the
     * user is told and the screen goes on.
     */
    public void updatePurchase(String deviceId, String purchaseToken, int purchaseState, DismissCallback callback) {
        Toast.makeText(context, context.getString(R.string.purchase_unconfirmed_msg, purchaseState), Toast.LENGTH_LONG).show();
        callback.onDismiss();
    }

    public void handleError(String deviceId, String debugMessage, int responseCode, DismissCallback callback) {
        updatePurchase(deviceId, debugMessage, responseCode, callback);
    }
}
