package com.bellatia.calc.currency.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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
        shadowOf(Looper.getMainLooper()).idle();
        new MainMenuHandler(main.leftDrawerFragment).handleMenuItem(3);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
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
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + info.getPackageName(), rate.getDataString());
    }

    @Test
    public void anEmptyPromoCodeIsRefused() {
        InfoActivity info = openInfoFromTheDrawer();

        info.findViewById(R.id.promo_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) DialogUtils.sDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(info.getString(R.string.promo_code_invalid_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(AppFormatUtil.isPremium(RuntimeEnvironment.getApplication()));
    }
}
