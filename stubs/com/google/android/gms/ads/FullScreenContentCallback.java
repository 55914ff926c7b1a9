// Stand-in for Google Mobile Ads (play-services-ads): what a full-screen ad tells its screen.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
