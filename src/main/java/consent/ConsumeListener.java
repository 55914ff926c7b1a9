package consent;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import dialog.DialogUtils;

/**
 * Consent callbacks chosen by mode. 24 (owner MainActivity): the consent form is done, and ads are
 * requested once the consent allows them. 22 (owner the mode-24 listener): a failed consent update
 * ends the same way.
 */
public final class ConsumeListener implements ConsentForm.OnConsentFormDismissedListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener {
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
}
