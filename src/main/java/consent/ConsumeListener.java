package consent;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import app.ads.DismissCallback;
import app.ui.callbacks.PremiumStateRunnable;

import dialog.DialogUtils;

/**
 * Consent callbacks chosen by mode. 24 (owner MainActivity): the consent form is done, and ads are
 * requested once the consent allows them. 22 (owner the mode-24 listener): a failed consent update
 * ends the same way. 23 (owner CheckPremiumActivity): the purchase report is done, and the stored
 * premium state is cleared.
 */
public final class ConsumeListener implements ConsentForm.OnConsentFormDismissedListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener, DismissCallback {
    public final Object owner;
    public final int mode;

    public ConsumeListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        switch (mode) {
            case 24:
                MainActivity activity = (MainActivity) owner;
                if (error != null) {
                    DialogUtils.log("consent: " + error.getMessage(), "MainActivity");
                }
                if (activity.consentManager.consentInformation.canRequestAds()) {
                    activity.requestAds();
                }
                break;
        }
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        switch (mode) {
            case 22:
                ((ConsumeListener) owner).onConsentFormDismissed(error);
                break;
        }
    }

    @Override
    public final void onDismiss() {
        switch (mode) {
            case 23:
                CheckPremiumActivity activity = (CheckPremiumActivity) owner;
                activity.runOnUiThread(new PremiumStateRunnable(activity, 2));
                break;
        }
    }
}
