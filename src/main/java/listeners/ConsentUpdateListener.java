package listeners;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import consent.ConsumeListener;

/**
 * Success of a consent update, chosen by mode. 7: MainActivity shows the consent form if one is
 * required; the listener hears when it is done.
 */
public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final int mode;
    public final MainActivity activity;
    public final ConsumeListener listener;

    public ConsentUpdateListener(int mode, MainActivity activity, ConsumeListener listener) {
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        switch (mode) {
            case 7:
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
                break;
        }
    }
}
