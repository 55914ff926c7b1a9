/*
 * Shows ads to a user who is not premium: loadAds adds one banner to the screen's slot and starts
 * loading one interstitial at a time, and removeAds tears both down. When a shown interstitial is
 * dismissed, onInterstitialClosed runs the screen's actionCallback or else starts
 * WidgetDoneActivity for request 1013. The slots are found with findViewById, so loadAds finds no
 * slot, and adds no banner, until the layout holding R.id.ad_layout is set.
 */
package com.bellatia.calc.currency.ui.activity.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.WidgetDoneActivity;

import app.ads.DismissCallback;
import app.ads.listener.AdEventListener;

import settings.AppFormatUtil;

import dialog.DialogUtils;

/**
 * A screen with ads for the unpaid user: a banner in its ad slot, and an interstitial kept ready
 * for the end of a widget's settings. A premium user gets neither.
 */
public abstract class AdBaseActivity extends BaseActivity {

    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /** The banner slot. */
    public ViewGroup adLayout;
    /** What the slot shows until a banner arrives. */
    public View adEmptyLayout;
    /**
     * Non-null once a banner has been built; loadAds checks it so repeated calls do not add a
     * second banner.
     */
    public AdView bannerView;

    /**
     * Set when a load completes and cleared on dismissal or in removeAds; showInterstitialAd does
     * nothing while it is null.
     */
    public InterstitialAd interstitialAd;
    /**
     * True from the start of a load until its callback, so repeated loadAds calls do not start a
     * second request.
     */
    public boolean interstitialLoading;

    /** Hears the banner's events. */
    public AdEventListener callback;
    /** Runs when the interstitial closes; without it the widget settings' done step follows. */
    public DismissCallback actionCallback;

    public void loadAds() {
        findAdSlots();
        // The premium check comes first, so a user who has become premium also loses any banner
        // already shown.
        if (AppFormatUtil.isPremium(getApplicationContext())) {
            removeAds();
            return;
        }

        if (adLayout != null && bannerView == null) {
            bannerView = new AdView(this);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(BANNER_AD_UNIT_ID);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The placeholder is hidden only once a banner has arrived; after a failed
                    // load it stays visible.
                    if (adEmptyLayout != null) {
                        adEmptyLayout.setVisibility(View.GONE);
                    }
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // A failed banner load is only logged; nothing retries it.
                    DialogUtils.log("banner: " + error.getMessage(), "AdBaseActivity");
                }

                @Override
                public void onAdClicked() {
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }
            });
            // The slot is made visible before the request, so the banner appears as soon as it
            // loads.
            adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(bannerView);
            bannerView.loadAd(new AdRequest.Builder().build());
        }

        if (interstitialAd == null && !interstitialLoading) {
            interstitialLoading = true;
            InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialLoading = false;
                    interstitialAd = ad;
                    // The dismissal callback is attached to each ad as it loads, so every shown ad
                    // clears itself and runs the closing step.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // An interstitial shows only once, so the reference is dropped and the
                            // next loadAds call fetches a new one.
                            interstitialAd = null;
                            onInterstitialClosed();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // The flag is reset so that a later loadAds call can try again.
                    interstitialLoading = false;
                    DialogUtils.log("interstitial: " + error.getMessage(), "AdBaseActivity");
                }
            });
        }
    }

    public boolean isInterstitialLoading() {
        return interstitialLoading;
    }

    /**
     * With no ad ready nothing is shown and onInterstitialClosed is not called, so the done step
     * runs only after a shown ad closes.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /** Hands the widget's extras (its id among them) on to the done step, which returns them for 1013. */
    public void onInterstitialClosed() {
        if (actionCallback != null) {
            actionCallback.onDismiss();
        } else {
            startActivityForResult(new Intent(this, WidgetDoneActivity.class).putExtras(getIntent()), 1013);
        }
    }

    public void removeAds() {
        findAdSlots();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // Dropping the loaded interstitial means showInterstitialAd shows nothing afterward.
        interstitialAd = null;
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
        if (adEmptyLayout != null) {
            adEmptyLayout.setVisibility(View.GONE);
        }
    }

    /** Screens that set no slot get the one their layout holds. */
    private void findAdSlots() {
        // A slot is looked up only if the screen has not already set it.
        if (adLayout == null) {
            adLayout = findViewById(R.id.ad_layout);
        }
        if (adEmptyLayout == null) {
            adEmptyLayout = findViewById(R.id.ad_empty_layout);
        }
    }
}
