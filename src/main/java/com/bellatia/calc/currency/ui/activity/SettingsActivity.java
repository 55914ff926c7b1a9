/*
 * Shows the settings screen: a toolbar with back navigation, a themed background, SettingsFragment
 * placed in the content container, and ads started by loadAds from AdBaseActivity. bgImageView
 * must be found before applyBackground runs, because that method draws into it. applyBackground is
 * public, so other code can call it again to redraw the colors. The options menu offers a
 * more-apps confirm dialog and a share action, and each logs an event through
 * Application.sendEvent first.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import platform.ScreenUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;
import com.bellatia.calc.currency.utils.Application;

import app.calc.ui.SettingsFragment;

import runnable.ActionRunnable;

import settings.AppFormatUtil;

import dialog.DialogUtils;

public class SettingsActivity extends AdBaseActivity {

    public ImageView bgImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 14));

        // Must be assigned before applyBackground runs, since that method calls methods on it.
        bgImageView = findViewById(R.id.calc_bg_imageview);
        applyBackground();

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in R.id.content, such as one restored after
        // recreation, so exactly one SettingsFragment remains.
        fragTransaction.replace(R.id.content, new SettingsFragment());
        fragTransaction.commit();

        // Ads start loading only after the layout and the fragment transaction are in place.
        loadAds();
    }

    /**
     * Fills the background with the stored color. It tints it with MULTIPLY only when
     * ScreenUtils.canTintBackground is set, and darkens the tint by 0.1 for the status bar only where
     * ScreenUtils.canColorStatusBar allows it.
     */
    public final void applyBackground() {
        int bgColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        Drawable bgDrawable = new ColorDrawable(bgColor);
        bgImageView.setImageDrawable(bgDrawable);
        int imageViewColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
        if (ScreenUtils.canColorStatusBar) {
            Window window = getWindow();
            window.setStatusBarColor(DialogUtils.scaleColor(0.1f, imageViewColor));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_more_apps) {
            ((Application) getApplication()).sendEvent(0, "settings", "open_more_apps_popup", null);
            // Only shows the confirm dialog; what happens on OK is decided by the ActionRunnable
            // passed here.
            DialogUtils.showConfirmDialog(this, getString(R.string.developer_other_app_title),
                    getString(R.string.developer_other_app_message), getString(android.R.string.ok),
                    getString(android.R.string.cancel), true, new ActionRunnable(this, 21));
        } else if (id == R.id.menu_share) {
            ((Application) getApplication()).sendEvent(0, "settings", "button_share_app", "GOOGLEPLAY");
            // Same share text as the info screen: the recommend string with a fixed short link
            // appended.
            String shareContent = getString(R.string.recommend_content);
            shareContent += " - http://goo.gl/example";
            DialogUtils.shareText(this, getString(R.string.menu_share_app), shareContent);
        }

        // Both menu items fall through to the superclass, so it still sees every selection.
        return super.onOptionsItemSelected(item);
    }
}
