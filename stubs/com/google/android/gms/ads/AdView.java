// Stand-in for Google Mobile Ads (play-services-ads): a banner view. No ad network can be reached
// here, so a load never fills: the view stays empty and its listener hears the failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever loaded, so the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread, as the network does, that no ad was found. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
