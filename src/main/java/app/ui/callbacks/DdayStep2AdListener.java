/*
 * Receives ad-loaded and ad-clicked events for a DdayWidgetSettingsStep2Activity and ignores both,
 * so ads on that screen run without any reaction from it.
 */
package app.ui.callbacks;

import com.bellatia.calc.currency.ui.activity.DdayWidgetSettingsStep2Activity;

import app.ads.listener.AdEventListener;

public final class DdayStep2AdListener implements AdEventListener {
    public final DdayWidgetSettingsStep2Activity activity;

    public DdayStep2AdListener(DdayWidgetSettingsStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdClicked() {
    }
}
