/*
 * Applies a successful purchase to a widget settings screen by marking the app premium through
 * AppFormatUtil and removing the ads on that screen; it does nothing when the purchase failed. The
 * screen is reached as the owner of the ActionCallback held in holder, and mode picks its type:
 * DdayWidgetSettingsStep1Activity for 0, DdayWidgetSettingsStep2Activity for 1 and
 * ShortcutWidgetSettingsActivity for any other value.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep1Activity;
import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep2Activity;
import com.bellatia.calc.currency.ui.activity.ShortcutWidgetSettingsActivity;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;

import app.billing.PurchaseCallback;
import v3.ActionCallback;
import settings.AppFormatUtil;

public final class WidgetSettingsAdRunnable implements Runnable {
    /**
     * Declared as PurchaseCallback but read only as an ActionCallback; on success, any other
     * implementation fails the cast in run.
     */
    public final PurchaseCallback holder;
    public final boolean success;
    public final int mode;

    public WidgetSettingsAdRunnable(PurchaseCallback purchaseCallback, boolean success, int mode) {
        this.mode = mode;
        this.holder = purchaseCallback;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (success) {
                    ActionCallback actionCallback = (ActionCallback) holder;
                    AppFormatUtil.setPremium(((DdayWidgetSettingsStep1Activity) actionCallback.owner).getApplicationContext(), true);
                    AdBaseActivity activity = (DdayWidgetSettingsStep1Activity) actionCallback.owner;
                    // The owner is used as an AdBaseActivity because removeAds is called through
                    // that type.
                    activity.removeAds();
                }
                break;
            case 1:
                if (success) {
                    ActionCallback actionCallback = (ActionCallback) holder;
                    AppFormatUtil.setPremium(((DdayWidgetSettingsStep2Activity) actionCallback.owner).getApplicationContext(), true);
                    AdBaseActivity activity = (DdayWidgetSettingsStep2Activity) actionCallback.owner;
                    activity.removeAds();
                }
                break;
            default:
                if (success) {
                    ActionCallback actionCallback = (ActionCallback) holder;
                    AppFormatUtil.setPremium(((ShortcutWidgetSettingsActivity) actionCallback.owner).getApplicationContext(), true);
                    AdBaseActivity activity = (ShortcutWidgetSettingsActivity) actionCallback.owner;
                    activity.removeAds();
                }
                break;
        }
    }
}
