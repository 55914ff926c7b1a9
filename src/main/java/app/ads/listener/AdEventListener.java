package app.ads.listener;

/** Banner events that an ad slot reports to its screen. */
public interface AdEventListener {
    void onAdLoaded();

    void onAdClicked();
}
