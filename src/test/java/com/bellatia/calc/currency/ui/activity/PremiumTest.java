/*
 * Checks how the paid state changes the app: with no purchases the user is unpaid, the ad layout
 * holds an AdView and the drawer menu keeps a "close" entry, while a purchase restored from the
 * check screen reverses both. setUp gives each test a fresh database and calls
 * BillingClient.setTestPurchases with no purchases; the third test replaces these with one
 * purchase before building its activity. settle idles two seconds so delayed replies posted to the
 * main looper have run before assertions.
 */
package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        BillingClient.setTestPurchases();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void unpaidStartupRequestsAdsAndListsThePurchaseEntry() {
        MainActivity activity = startMain();

        assertFalse(AppFormatUtil.isPremium(activity));
        assertTrue(activity.adLayout.getChildAt(0) instanceof AdView);
        assertTrue(activity.leftDrawerFragment.menuAdapter.entries.contains("close"));
    }

    @Test
    public void aPurchaseFlowOnTheStandInLeavesTheUserUnpaid() {
        MyIabActivity activity = Robolectric.buildActivity(MyIabActivity.class).setup().get();
        settle();

        // The one-time card is selected before the purchase button is pressed; the flow ends with
        // no purchase recorded, so the user stays unpaid and this screen stays open.
        activity.findViewById(R.id.one_time_cardview).performClick();
        activity.findViewById(R.id.purchase_subs_btn).performClick();
        settle();

        assertFalse(AppFormatUtil.isPremium(RuntimeEnvironment.getApplication()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTestPurchaseRestoredOnTheCheckScreenMakesThePremiumUserAdFree() throws Exception {
        // The purchase is registered before the check screen is built, so it is in place when the
        // restore button is pressed.
        BillingClient.setTestPurchases(new Purchase("{\"productId\":\"calc_no_ads\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", ""));
        CheckPremiumActivity check = Robolectric.buildActivity(CheckPremiumActivity.class).setup().get();
        settle();

        check.findViewById(R.id.premium_restore_btn).performClick();
        settle();

        assertTrue(AppFormatUtil.isPremium(check));
        assertTrue(check.isFinishing());
        // A main activity built after the restore reads the paid state: its ad layout stays empty
        // and the close entry is gone.
        MainActivity main = startMain();
        assertEquals(0, main.adLayout.getChildCount());
        assertFalse(main.leftDrawerFragment.menuAdapter.entries.contains("close"));
    }
}
