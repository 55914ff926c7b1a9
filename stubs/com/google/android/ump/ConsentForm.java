// Stand-in for Google's User Messaging Platform (UMP): the consent form's listener.
package com.google.android.ump;

public final class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
