/*
 * Tests the billing and ads base activity through a small Screen subclass that records the
 * purchase hooks. startAndCheck builds the screen and repeats the startup purchase query. With no
 * premium purchase, that query calls continueAfterPurchase, which puts a banner into the ad slot.
 * The test purchases set on BillingClient decide what the query finds.
 */
package com.bellatia.calc.currency.billing;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billing.BillingManager;
import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** A screen on the billing and ads base, with a banner slot, that notes the billing hooks. */
    public static class Screen extends BillingAdBaseActivity {
        Purchase checked, updated;
        int updates;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The ad slot is the field the base fills with the banner, as the first test checks.
            adLayout = new FrameLayout(this);
            root.addView(adLayout);
            setContentView(root);
        }

        @Override
        public void onPurchaseChecked(Purchase purchase) {
            checked = purchase;
        }

        @Override
        public void onPurchaseUpdated(boolean success, Purchase purchase) {
            updated = purchase;
            updates++;
        }
    }

    /**
     * Start values for what the query callback reports; premium starts true so that the later
     * assertFalse shows the callback ran.
     */
    private final int[] code = {-99};
    private final boolean[] premium = {true};

    @Before
    public void setUp() {
        // Called with no purchases, so a query finds none unless a test sets its own.
        BillingClient.setTestPurchases();
    }

    private Screen startAndCheck() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // as MainActivity's startup check: no premium -> continueAfterPurchase
        BillingManager.getInstance(screen).queryPurchases((requestCode, isPremium) -> {
            code[0] = requestCode;
            premium[0] = isPremium;
            if (!isPremium) {
                screen.continueAfterPurchase();
            }
        });
        return screen;
    }

    @Test
    public void startupCheckLeavesTheUserUnpaidAndRequestsTheBanner() {
        Screen screen = startAndCheck();

        assertEquals(BillingClient.BillingResponseCode.OK, code[0]);
        assertFalse(premium[0]);
        assertFalse(AppFormatUtil.isPremium(screen));
        assertTrue(screen.adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aTestPurchaseIsFoundByTheQueryAndARestoreGoesToTheRestoreHook() throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"calc_no_ads\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "");
        BillingClient.setTestPurchases(purchase);
        Screen screen = startAndCheck();
        assertTrue(premium[0]);

        // With the restore flag set, checkPurchase reports to onPurchaseChecked only. The next
        // call goes to onPurchaseUpdated, and the flag ends false.
        screen.isRestoring = true;
        screen.checkPurchase();
        assertSame(purchase, screen.checked);
        assertEquals(0, screen.updates);

        screen.checkPurchase();
        assertSame(purchase, screen.updated);
        assertFalse(screen.isRestoring);
    }
}
