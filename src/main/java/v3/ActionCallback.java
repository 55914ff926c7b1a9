package v3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.billing.BillingClientLifecycle;
import com.bellatia.calc.currency.ui.activity.CurrencyChooseActivity;
import com.bellatia.calc.currency.ui.activity.MyIabActivity;
import com.bellatia.calc.currency.ui.activity.SettingsActivity;
import com.bellatia.calc.currency.ui.activity.WidgetDoneActivity;
import com.bellatia.calc.currency.utils.Application;

import app.ads.DismissCallback;
import app.billing.PurchaseCallback;
import app.calc.ui.CurrencyItem;
import app.ui.callbacks.MainActivityAdListener;
import app.ui.callbacks.WidgetSettingsAdRunnable;
import dialog.DialogUtils;
import o6.CurrencyAdapter;
import settings.AppFormatUtil;

/**
 * Callbacks of the secondary screens, chosen by mode; owner is the object the mode names.
 * 12 (BillingClientLifecycle): a consume ended; the purchases are asked again on success.
 * 13 (CalcFullWidgetSettingsActivity): the interstitial closed; the done step follows for 1013.
 * 15 (CurrencyChooseActivity): a currency was picked; it becomes recent and is handed back.
 * 16, 17, 23 (D-day widget steps 1 and 2, ShortcutWidgetSettingsActivity): the premium answer.
 * 19 (InfoActivity): a promo code was entered. 21 (MyIabActivity): open the order history.
 * 22 (SettingsActivity): the colour sheet closed with new colours.
 * 25 (MainActivityAdListener): the exit popup's premium offer.
 */
public final class ActionCallback implements ConsumeResponseListener, DismissCallback, PurchaseCallback,
        DialogUtils.OnAlertResultListener, CurrencyAdapter.OnItemSelectedListener {
    public final Object owner;
    public final int mode;

    public ActionCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        DialogUtils.log("onConsumeResponse: " + result.getResponseCode() + " " + result.getDebugMessage(), "BillingLifecycle");
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ((BillingClientLifecycle) owner).queryPurchases();
        }
    }

    @Override
    public final void onDismiss() {
        switch (mode) {
            case 13: {
                Activity activity = (Activity) owner;
                activity.startActivityForResult(new Intent(activity, WidgetDoneActivity.class).putExtras(activity.getIntent()), 1013);
                break;
            }
            case 22:
                ((SettingsActivity) owner).applyBackground();
                // MainActivity recreates itself in the new colours when it resumes.
                Application.sNeedToRestart = true;
                break;
        }
    }

    @Override
    public final void onResult(int requestCode, boolean premium) {
        int screen = mode == 16 ? 0 : mode == 17 ? 1 : 2;
        ((Activity) owner).runOnUiThread(new WidgetSettingsAdRunnable(this, premium, screen));
    }

    @Override
    public final void onItemSelected(CurrencyItem item) {
        CurrencyChooseActivity activity = (CurrencyChooseActivity) owner;
        AppFormatUtil.addRecentCurrencyCode(activity, item.code);
        Intent data = new Intent();
        data.putExtra("currency_code", item.code);
        data.putExtra("is_from_currency", activity.isFromCurrency);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public final void onText(String text) {
        // No promo-code service can be reached, so no code is accepted.
        Toast.makeText((Activity) owner, R.string.promo_code_invalid_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPositive() {
        switch (mode) {
            case 21: {
                Activity activity = (Activity) owner;
                String uri = "https://play.google.com/store/account/orderhistory?purchaseFilter=apps&sku=calc_no_ads&package="
                        + activity.getPackageName();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                break;
            }
            case 25: {
                MainActivityAdListener listener = (MainActivityAdListener) owner;
                listener.activity.startActivity(new Intent(listener.activity, MyIabActivity.class));
                break;
            }
        }
    }

    @Override
    public final void onNegative() {
        if (mode == 25) {
            ((MainActivityAdListener) owner).onDismiss();
        }
    }

    @Override
    public final void onCancel() {
        onNegative();
    }
}
