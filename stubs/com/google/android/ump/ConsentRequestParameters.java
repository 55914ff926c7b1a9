// Stand-in for Google's User Messaging Platform (UMP): the parameters of a consent update.
package com.google.android.ump;

public final class ConsentRequestParameters {

    public static final class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
