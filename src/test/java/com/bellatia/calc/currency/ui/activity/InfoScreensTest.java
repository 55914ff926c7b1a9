/*
 * Walks the info screens reached from the main drawer. openInfoFromTheDrawer starts MainActivity
 * and asks the drawer handler for item 3. It checks that this started InfoActivity for a result,
 * then builds InfoActivity from that intent. startedFromInfo clicks one entry there and returns
 * the intent it started. The tests check the intents each entry or row starts, the promo dialog's
 * refusal of an empty code, the mail drafts, and the more-apps web view's link handling and back
 * navigation.
 */
package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.calc.ui.MainMenuHandler;
import dialog.DialogUtils;
import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
    }

    private InfoActivity openInfoFromTheDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets MainActivity run what it posts while starting, before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        new MainMenuHandler(main.leftDrawerFragment).handleMenuItem(3);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records started activities, so each screen under test is built from its
        // recorded intent.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private Intent startedFromInfo(int viewId) {
        InfoActivity info = openInfoFromTheDrawer();
        info.findViewById(viewId).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void infoOpensFromTheDrawerAndItsEntriesOpenTheirScreens() {
        InfoActivity info = openInfoFromTheDrawer();

        info.findViewById(R.id.translation_textview).performClick();
        assertEquals(TranslateActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.who_help_us_textview).performClick();
        assertEquals(WhoHelpUsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.more_apps_textview).performClick();
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        info.findViewById(R.id.rate_textview).performClick();
        // The rate entry opens the store page for the app's own package with ACTION_VIEW.
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + info.getPackageName(), rate.getDataString());
    }

    @Test
    public void anEmptyPromoCodeIsRefused() {
        InfoActivity info = openInfoFromTheDrawer();

        // The promo dialog is kept in DialogUtils.sDialog. Pressing its positive button with the
        // field left empty must show the invalid-code toast and leave the app unpaid.
        info.findViewById(R.id.promo_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) DialogUtils.sDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(info.getString(R.string.promo_code_invalid_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(AppFormatUtil.isPremium(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void feedbackOpensAMailDraftWithTheDeviceInfo() {
        InfoActivity info = openInfoFromTheDrawer();

        info.findViewById(R.id.send_feedback_textview).performClick();
        // The mail is wrapped in a chooser, so the draft is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The body lines follow from the test environment's app version, English language and US
        // country.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0\nLanguage: en, English\nCountry: US\n"));
    }

    @Test
    public void translationParticipateMailsTheLanguageAndCountryInTheSubject() {
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, startedFromInfo(R.id.translation_textview)).setup().get();

        translate.findViewById(R.id.participate_textview).performClick();
        Intent mail = shadowOf(translate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject ends with the language code, language name and country.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("] en, English, US"));
    }

    @Test
    public void creditRowsOpenTheirPages() {
        WhoHelpUsActivity credits = Robolectric.buildActivity(WhoHelpUsActivity.class, startedFromInfo(R.id.who_help_us_textview)).setup().get();

        // Each credit row opens its page with ACTION_VIEW.
        credits.findViewById(R.id.currency_info_layout).performClick();
        Intent page = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://openexchangerates.org", page.getDataString());
        credits.findViewById(R.id.nation_flag_layout).performClick();
        assertEquals("http://www.icondrawer.com", shadowOf(credits).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsLeavesTheWebViewForStoreLinksAndBackWalksItsHistory() {
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, startedFromInfo(R.id.more_apps_textview)).setup().get();
        WebView webView = moreApps.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.vendor.example/app/family.php?lang=en"));

        String store = "https://play.google.com/store/apps/details?id=x";
        // Returning true keeps the store link out of the web view, and the activity starts a view
        // intent with it instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, store));
        assertEquals(store, shadowOf(moreApps).getNextStartedActivity().getDataString());
        // Finishing a page load hides the progress spinner.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, store);
        assertEquals(View.GONE, moreApps.progressSpinner.getVisibility());

        // While the web view can go back, back steps back once inside it and leaves the activity
        // open.
        shadowOf(webView).setCanGoBack(true);
        moreApps.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(moreApps.isFinishing());
    }
}
