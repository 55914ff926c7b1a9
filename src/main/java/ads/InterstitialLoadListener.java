package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bellatia.calc.currency.ui.activity.MainActivity;

import dialog.DialogUtils;

/**
 * The interstitial MainActivity loads when the screen changes: shown as soon as it is loaded. The
 * activity counts it as loading until it answers.
 */
public final class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public InterstitialLoadListener(MainActivity activity) {
        this.activity = activity;
        activity.interstitialLoading = true;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.interstitialLoading = false;
        ad.show(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.interstitialLoading = false;
        DialogUtils.log("interstitial: " + error.getMessage(), "MainActivity");
    }
}
