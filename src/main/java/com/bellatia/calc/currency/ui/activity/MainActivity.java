/*
 * Hosts the calculator screens in one content pane, with a menu drawer on the left and an optional
 * pane drawer on the right. onCreate restores or picks the screen, then sets up consent, ads, the
 * toolbar, drawers, colors and billing. After that, lifecycle callbacks keep colors, menus, ads
 * and restart flags in step. switchContentFragment swaps screens and may load an interstitial,
 * while fragmentForMenu and the instanceof chain in onResume translate between menu ids and screen
 * classes. The back key runs a two-press exit that, for non-premium users and at most once per 240
 * minutes, may show a rating, sharing, translation, premium or ads popup instead of finishing.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.BannerLayoutListener;
import app.ui.callbacks.DrawerEventForwarder;
import app.ui.callbacks.FabClickListener;
import strings.StringUtils;

import common.CalendarDate;
import platform.ScreenUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.ads.CalcConstants;
import app.ads.ShareDialogListener;

import app.calc.ui.BasicCalcFragment;
import app.calc.ui.CalculatorFragment;
import app.calc.ui.DdayFragment;
import app.calc.ui.DiscountFragment;
import app.calc.ui.FuelFragment;
import app.calc.ui.HealthFragment;
import app.calc.ui.HexFragment;
import app.calc.ui.InterestFragment;
import app.calc.ui.MainMenuFragment;
import app.calc.ui.ListFragment;
import app.calc.ui.LoanFragment;
import app.calc.ui.PercentFragment;
import app.calc.ui.ConverterFragment;
import app.calc.ui.SalaryFragment;
import app.calc.ui.ShoppingFragment;
import app.calc.ui.TimeFragment;
import app.calc.ui.TipFragment;
import app.calc.ui.ToolFragment;
import app.calc.ui.UnitFragment;

import app.ui.callbacks.MainActivityAdListener;
import app.ui.callbacks.MainActivityDismissListener;

import popup.PopupHelper;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity;
import com.bellatia.calc.currency.ui.activity.base.BillingAdBaseActivity.ConsentManager;
import com.bellatia.calc.currency.utils.Application;
import com.bellatia.libjee.utils.PApplication;

import ads.InterstitialLoadListener;

import consent.ConsumeListener;

import listeners.ConsentUpdateListener;

import billing.BillingManager;

import format.FormatUtils;

import androidx.core.view.ViewCompat;

import base.BaseFragment;

import settings.AppFormatUtil;

import v3.ActionCallback;

import app.calc.panel.PanelSlideListener;

import dialog.DialogUtils;

import prefs.PrefUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Builds on the billing and ad base activity, whose consentManager, adLayout, adEmptyLayout,
 * requestAds, showAds, removeAds and onBillingUnavailable are used here.
 */
public class MainActivity extends BillingAdBaseActivity {

    public PopupHelper popupHelper;

    /**
     * The screen shown in content_layout. It is restored from saved state or chosen in onCreate,
     * and switchContentFragment replaces it. updateColors, onResume and the menu callbacks
     * dereference it without a null check, so it must be set before they run.
     */
    public BaseFragment contentFragment;
    /**
     * Created anew in each onCreate and placed in left_drawer. Its menuAdapter is refreshed after
     * billing results and in onResumeFragments, and selectMenu is called on it for widget
     * launches.
     */
    public MainMenuFragment leftDrawerFragment;
    public PanelSlideListener panelSlideListener;

    /**
     * Set true in onCreate, onResume and onResumeFragments, and false in onSaveInstanceState.
     * Within this class it is read only for logging.
     */
    public boolean allowCommit;
    /**
     * Armed by the first back press that reaches the exit step. While it is true, the next such
     * press runs the exit sequence instead of showing the toast.
     */
    public boolean backPressedOnce = false;
    /**
     * Set by a long back press so that onKeyUp swallows the matching release.
     */
    public boolean keyLongPressed;

    /**
     * Taken from the run_from_widget extra in onCreate and onNewIntent. onResume consumes it and
     * then clears it.
     */
    public boolean launchFromWidget;

    /**
     * These views are looked up in onCreate after setContentView and stay null until then;
     * onAttachFragment relies on that for drawerLayout.
     */
    public DrawerLayout drawerLayout;
    public FrameLayout leftDrawer, rightDrawer;
    public FloatingActionButton fab;
    public ImageView calcBgImage;

    /**
     * Menu id meaning no screen. fragmentForMenu refuses it, and onResume uses it for a screen
     * class it does not recognise.
     */
    public static final int MENU_NONE = 0;

    /**
     * Maps a one-based menu id to a fresh screen instance by shifting it to a zero-based case. For
     * example, id 3 becomes case 2 and yields a DiscountFragment. Zero throws. Any other id
     * outside 1 to 18, negative ones included, reaches the default label and yields a
     * CalculatorFragment.
     */
    public static BaseFragment fragmentForMenu(int menuId) {
        // menu ids start at 1, 0 stands for no menu
        if (menuId == MENU_NONE) {
            // throw null raises a NullPointerException, so callers must never pass MENU_NONE.
            throw null;
        }
        // default shares the case 0 branch, so an unknown id such as 25 opens a CalculatorFragment
        // rather than failing.
        switch (menuId - 1) {
            default:
            case 0: return new CalculatorFragment();
            case 1: return new BasicCalcFragment();
            case 2: return new DiscountFragment();
            case 3: return new PercentFragment();
            case 4: return new InterestFragment();
            case 5: return new LoanFragment();
            case 6: return new ToolFragment();
            case 7: return new DdayFragment();
            case 8: return new TimeFragment();
            case 9: return new ConverterFragment();
            case 10: return new SalaryFragment();
            case 11: return new TipFragment();
            case 12: return new ShoppingFragment();
            case 13: return new ListFragment();
            case 14: return new HealthFragment();
            case 15: return new FuelFragment();
            case 16: return new UnitFragment();
            case 17: return new HexFragment();
        }
    }

    /**
     * On success the premium flag is stored and ads are removed. On failure premium is cleared,
     * the purchase menu entry is marked shown once, the drawer list is redrawn and ads come back.
     * A failure whose result is present with a code other than 1 first goes to the billing
     * manager's error handler. Only a null result or code 1 ends in showAds(false); the other two
     * failure paths call showAds(true).
     */
    @Override
    public final void onBillingResult(boolean isSuccess, BillingResult billingResult) {
        if (isSuccess) {
            AppFormatUtil.setPremium(getApplicationContext(), true);
            removeAds();

        } else if (billingResult != null && billingResult.getResponseCode() != 1) {
            BillingManager billingManager = BillingManager.getInstance(getApplicationContext());
            if (billingManager != null) {
                billingManager.handleError(ScreenUtils.fromContext(getApplicationContext()), billingResult.getDebugMessage(),
                        billingResult.getResponseCode(), new MainActivityDismissListener(this, 1));

                AppFormatUtil.setPremium(getApplicationContext(), false);
                if (!AppFormatUtil.isPremium(this)) {
                    // The purchase-menu-shown flag makes the drawer refresh happen only for the
                    // first non-premium result; later results find it already set.
                    if (!AppFormatUtil.isPurchaseMenuShown(this)) {
                        AppFormatUtil.setPurchaseMenuShown(this, true);
                        leftDrawerFragment.menuAdapter.refresh();
                    }
                }
                showAds(true);

            } else {
                AppFormatUtil.setPremium(getApplicationContext(), false);
                if (!AppFormatUtil.isPremium(this)) {
                    if (!AppFormatUtil.isPurchaseMenuShown(this)) {
                        AppFormatUtil.setPurchaseMenuShown(this, true);
                        leftDrawerFragment.menuAdapter.refresh();
                    }
                }
                showAds(true);
            }
        } else {
            AppFormatUtil.setPremium(getApplicationContext(), false);
            if (!AppFormatUtil.isPremium(this)) {
                if (!AppFormatUtil.isPurchaseMenuShown(this)) {
                    AppFormatUtil.setPurchaseMenuShown(this, true);
                    leftDrawerFragment.menuAdapter.refresh();
                }
            }
            showAds(false);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. contentFragment is settled before setContentView and the fragment
     * transactions, and the views are looked up before updateColors reads them. leftDrawerFragment
     * also exists before updateColors runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DialogUtils.log("onCreate", "MainActivity");
        DialogUtils.log("onCreate, locale: " + Locale.getDefault(), "MainActivity");
        DialogUtils.log("onCreate, locale(sys): " + Resources.getSystem().getConfiguration().locale, "MainActivity");

        CalcConstants.refresh();

        allowCommit = true;

        // Kept until onResume, which for widget launches moves the drawer selection to the last
        // menu used.
        launchFromWidget = getIntent().hasExtra("run_from_widget");

        FragmentActivity fm = this;
        // With saved state, the fragment manager has already restored the previous screen, so only
        // fresh starts bump the run counter.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = fm.getSupportFragmentManager();
            // Restores the content fragment saved by onSaveInstanceState. A stored key with no
            // matching fragment throws an IllegalStateException.
            String fragmentKey = savedInstanceState.getString("mContentFragment");
            Fragment fragment;
            // putFragment stores a key string under this name. A missing string therefore means no
            // screen was saved, and a new one is chosen below.
            if (fragmentKey == null) {
                fragment = null;
            } else {
                fragment = fragmentManager.getFragment(savedInstanceState, "mContentFragment");
                if (fragment == null) {
                    throw new IllegalStateException("Fragment no longer exists for key mContentFragment: unique id "
                            .concat(fragmentKey));
                }
            }
            // The restored fragment is assumed to be a BaseFragment; the cast fails for any other
            // type.
            contentFragment = (BaseFragment) fragment;
            DialogUtils.log("onCreate, has savedInstanceState, mContentFragment: " + contentFragment, "MainActivity");

        } else {
            Context ctx = getApplicationContext();
            if (ctx != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Each fresh start adds one; for example, a stored 4 becomes 5, and the very first
                // launch writes 1 over the default of 0.
                int runCount = prefs.getInt("run_count", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("run_count", runCount + 1);
                editor.apply();
            }
        }
        // Covers both a fresh start and a saved state that held no screen. The start menu name is
        // upper-cased with the root locale so the lookup does not depend on the device language.
        if (contentFragment == null) {
            contentFragment = MainActivity.fragmentForMenu(CalcMenu.idOf(Application.sStartMenuName.toUpperCase(Locale.ROOT)));
        }

        // The layout has to be inflated before any findViewById below returns a view.
        setContentView(R.layout.activity_main);

        adLayout = findViewById(R.id.ad_layout);
        adEmptyLayout = findViewById(R.id.ad_empty_layout);

        // consent
        ConsentManager consentManager = this.consentManager;
        // Asks for a consent status update with default debug settings, and the listeners handle
        // the outcome. Ads are still requested immediately when consent stored earlier already
        // allows it.
        ConsumeListener consentListener = new ConsumeListener(this, 24);
        ConsentDebugSettings debugConfig = new ConsentDebugSettings.Builder(this).build();
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        paramsBuilder.setConsentDebugSettings(debugConfig);
        ConsentRequestParameters params = paramsBuilder.build();
        consentManager.consentInformation.requestConsentInfoUpdate(this, params,
                new ConsentUpdateListener(7, this, consentListener), new ConsumeListener(consentListener, 22));
        if (this.consentManager.consentInformation.canRequestAds()) {
            requestAds();
        }

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon opens the left drawer instead of acting as an up button. The click
        // handler reads drawerLayout only when tapped, so it can be assigned further down.
        toolbar.setNavigationIcon(R.drawable.ic_action_menu);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

        FragmentManager fm1 = fm.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction1 = fm1.beginTransaction();
        // commit runs asynchronously, so the screen attaches after drawerLayout is assigned, and
        // onAttachFragment can then set the right drawer's lock mode.
        transaction1.replace(R.id.content_layout, contentFragment);
        transaction1.commit();

        // Replaces whatever the fragment manager restored into left_drawer with a new menu
        // fragment on every create, recreations included.
        leftDrawerFragment = new MainMenuFragment();
        FragmentManager fm2 = fm.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction2 = fm2.beginTransaction();
        transaction2.replace(R.id.left_drawer, leftDrawerFragment);
        transaction2.commit();

        long installTime = 0;
        Context ctx = getApplicationContext();
        if (ctx != null) {
            installTime = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("install_time", 0);
        }

        // install_time is written only on a launch where none is stored, so later launches keep
        // the first value.
        if (installTime == 0) {
            ctx = getApplicationContext();
            if (ctx != null) {
                SharedPreferences.Editor editor = FormatUtils.getEditor(ctx, 0);
                editor.putLong("install_time", System.currentTimeMillis());
                editor.apply();
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        rightDrawer = findViewById(R.id.right_drawer);

        // drawerlayout
        drawerLayout.setFocusable(false);
        drawerLayout.addDrawerListener(new DrawerEventForwarder(this));

        calcBgImage = findViewById(R.id.calc_bg_imageview);

        // floating action button
        fab = findViewById(R.id.fab);
        // Hidden by default. After this point only onCreateOptionsMenu changes its visibility,
        // showing it for the screens that add entries.
        fab.hide();
        fab.setOnClickListener(new FabClickListener(this, 6));

        // color
        updateColors();

        requestAds();

        // Purchases are queried only when a billing manager exists and the connectivity service
        // reports an active network. Every other case goes to onBillingUnavailable.
        BillingManager billingManager = BillingManager.getInstance(getApplicationContext());
        if (billingManager != null) {
            boolean networkFlag = ScreenUtils.networkCheckFlag;
            if (((ConnectivityManager) ((PApplication) PApplication.sInstance).getSystemService("connectivity"))
                    .getActiveNetworkInfo() != null) {
                billingManager.queryPurchases(new MainActivityAdListener(this, 0));
            } else {
                onBillingUnavailable();
            }
        } else {
            onBillingUnavailable();
        }

        adLayout.addOnLayoutChangeListener(new BannerLayoutListener(this, 2));
    }

    /**
     * Paints the background image with the stored background color and, where ScreenUtils allows,
     * multiplies in the theme color. It then recolors the drawer menu, the fab, the status bar and
     * the current screen. It dereferences calcBgImage, fab and contentFragment, so it can only run
     * after onCreate has found the views and chosen a screen.
     */
    public final void updateColors() {
        int i = AppFormatUtil.getBackgroundColor(getApplicationContext());
        calcBgImage.setImageDrawable(new ColorDrawable(i));
        int j = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            calcBgImage.setColorFilter(j, PorterDuff.Mode.MULTIPLY);
        }
        if (leftDrawerFragment != null) {
            leftDrawerFragment.applyColors();
        }

        // The fab takes the RGB inverse of the theme color before scaleColor with 0.8. For
        // example, a theme of (30, 100, 200) gives (225, 155, 55). The status bar uses the theme
        // color itself scaled by 0.1.
        int k = Color.rgb(255 - Color.red(j),
                255 - Color.green(j), 255 - Color.blue(j));
        int fabColor = DialogUtils.scaleColor(0.8f, k);
        ViewCompat.setBackgroundTintList(fab, ColorStateList.valueOf(fabColor));

        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, j));
        }

        contentFragment.applyColors();
    }

    public final boolean isRightDrawerOpen() {
        return drawerLayout.isDrawerOpen(rightDrawer);
    }

    /**
     * Makes the given screen current. It records the screen, removes any pane in the right drawer,
     * replaces the content pane, reports the screen to analytics, and may start an interstitial
     * load. It then closes the drawers and reapplies colors. The field is updated before the
     * transaction, so code running before the commit completes already sees the new screen.
     */
    public void switchContentFragment(BaseFragment fragment) {
        DialogUtils.log("switchContentFragment from fragment: " + contentFragment.getScreenName(), "MainActivity");
        DialogUtils.log("switchContentFragment to fragment: " + fragment.getScreenName(), "MainActivity");
        DialogUtils.log("mAllowCommit: " + allowCommit, "MainActivity");

        contentFragment = fragment;
        DialogUtils.log("switchContentFragment: " + contentFragment.getScreenName(), "MainActivity");

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // the old screen's pane leaves the right drawer; a screen with a pane puts its own there
        Fragment pane = fm.findFragmentById(R.id.right_drawer);
        if (pane != null) {
            transaction.remove(pane);
        }
        transaction.replace(R.id.content_layout, fragment);
        // commitAllowingStateLoss lets a switch go through even after onSaveInstanceState, when a
        // plain commit would throw. A change made then may be missing after the activity is
        // restored.
        transaction.commitAllowingStateLoss();

        Application.getAnalytics(this).setCurrentScreen(this, contentFragment.getScreenName(), null);

        // show interstitial ad
        if (!AppFormatUtil.isPremium(getApplicationContext())) {
            if (!AppFormatUtil.isPremium(getApplicationContext())) {
                if (AppFormatUtil.isInterstitialEnabled(getApplicationContext())) {
                    // A load is started only for non-premium users with interstitials enabled and
                    // none already loading; InterstitialLoadListener receives the result.
                    if (!isInterstitialLoading()) {
                        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID,
                                new AdRequest.Builder().build(),
                                new InterstitialLoadListener(this));
                    }
                }
            }
        }

        closeAllDrawers();
        updateColors();
    }

    public final void closeAllDrawers() {
        drawerLayout.closeDrawers();
    }

    /**
     * Puts a pane into the right drawer, replacing any earlier one; switchContentFragment removes
     * it again on the next screen change. It uses a plain commit, which throws if called after
     * state has been saved.
     */
    public final void showRightDrawerFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.right_drawer, fragment);
        transaction.commit();
    }

    /** Shows the drawer menu again after one of its entries ran, with its current entries. */
    public final void updateMenu() {
        leftDrawerFragment.menuAdapter.refresh();
    }

    /** Returns to the screen after a pane in the right drawer acted on it. */
    public final void closeRightDrawer() {
        drawerLayout.closeDrawer(rightDrawer);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogUtils.log("onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode, "MainActivity");
        // Only request 1002 is handled here. Result 3001 removes ads; any other result reacts to a
        // changed menu setting.
        if (requestCode == 1002) {
            DialogUtils.log("onActivityResult, resultCode: " + resultCode + ", Application.sNeedToRestart: " + Application.sNeedToRestart, "MainActivity");
            if (resultCode == 3001) {
                removeAds();

            } else if (Application.sMenuSettingChanged) {
                // The flag is cleared first, so each settings change causes a single screen
                // switch.
                Application.sMenuSettingChanged = false;

                Context ctx = getApplicationContext();
                String startMenuName = null;
                if (ctx != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    startMenuName = prefs.getString("setting_on_launch", "LAST");
                }
                BaseFragment fragment = null;
                // A setting of LAST, or a missing context that leaves the name null, falls back to
                // the last menu used. Any other value is turned into a menu id by CalcMenu and
                // then into a new screen.
                if (startMenuName != null && !startMenuName.equals("LAST")) {
                    int menu = CalcMenu.idOf(startMenuName);
                    fragment = fragmentForMenu(menu);
                } else {
                    // last menu run
                    fragment = fragmentForMenu(AppFormatUtil.getLastMenu(getApplicationContext()));
                }
                switchContentFragment(fragment);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStart() {
        DialogUtils.log("onStart", "MainActivity");
        super.onStart();
    }

    /**
     * A pending restart recreates the activity, but the rest of this method still runs on the
     * current instance. For widget launches, the current screen class is mapped back to its menu
     * id and compared with the last menu used.
     */
    @Override
    public final void onResume() {
        DialogUtils.log("onResume", "MainActivity");

        super.onResume();

        if (Application.sNeedToRestart) {
            Application.sNeedToRestart = false;
            DialogUtils.log("recreate in onResume", "MainActivity");
            recreate();
        }

        allowCommit = true;

        // Set startup fragment menu (from widget)
        if (launchFromWidget) {
            int lastMenu = AppFormatUtil.getLastMenu(getApplicationContext());
            // The ids follow the numbering of fragmentForMenu. For example, an InterestFragment
            // gives 5 and a HexFragment gives 18, so the drawer only reselects when the widget's
            // last menu differs from the screen already shown.
            int currMenu = 1;
            if (contentFragment instanceof CalculatorFragment) {
                currMenu = 1;
            } else if (contentFragment instanceof BasicCalcFragment) {
                currMenu = 2;
            } else if (contentFragment instanceof InterestFragment) {
                currMenu = 5;
            } else if (contentFragment instanceof DdayFragment) {
                currMenu = 8;
            } else if (contentFragment instanceof DiscountFragment) {
                currMenu = 3;
            } else if (contentFragment instanceof PercentFragment) {
                currMenu = 4;
            } else if (contentFragment instanceof LoanFragment) {
                currMenu = 6;
            } else if (contentFragment instanceof ConverterFragment) {
                currMenu = 10;
            } else if (contentFragment instanceof SalaryFragment) {
                currMenu = 11;
            } else if (contentFragment instanceof HealthFragment) {
                currMenu = 15;
            } else if (contentFragment instanceof TipFragment) {
                currMenu = 12;
            } else if (contentFragment instanceof FuelFragment) {
                currMenu = 16;
            } else if (contentFragment instanceof UnitFragment) {
                currMenu = 17;
            } else if (contentFragment instanceof ShoppingFragment) {
                currMenu = 13;
            } else if (contentFragment instanceof ListFragment) {
                currMenu = 14;
            } else if (contentFragment instanceof TimeFragment) {
                currMenu = 9;
            } else if (contentFragment instanceof ToolFragment) {
                currMenu = 7;
            } else if (contentFragment instanceof HexFragment) {
                currMenu = 18;
            } else {
                currMenu = MENU_NONE;
            }

            DialogUtils.log("onStart, lastMenu: " + CalcMenu.nameOf(lastMenu) + ", currMenu: " + CalcMenu.nameOf(currMenu), "MainActivity");
            if (lastMenu != currMenu) {
                leftDrawerFragment.selectMenu(lastMenu);
            }
            // Cleared so that later resumes without a new intent keep the current screen.
            launchFromWidget = false;
        }

        CalcConstants.refresh();

        Application.getAnalytics(this).setCurrentScreen(this, contentFragment.getScreenName(), null);

        updateColors();
    }

    /**
     * Runs after the fragments resume. It removes ads for premium users, redraws the drawer list
     * and prepares the keypad sound unless the setting turns it off. It also acts on a pending
     * restart.
     */
    @Override
    public final void onResumeFragments() {
        DialogUtils.log("onResumeFragments", "MainActivity");
        allowCommit = true;

        super.onResumeFragments();

        if (AppFormatUtil.isPremium(getApplicationContext())) {
            removeAds();
        }

        leftDrawerFragment.menuAdapter.refresh();

        Context context = getApplicationContext();
        // A null context short-circuits to true, so the sound is initialised without reading the
        // setting.
        if (context == null || PrefUtils.getBoolean(context, 0, "setting_keypad_touch_sound_onoff", true)) {
            DialogUtils.initKeypadSound(getApplicationContext(), AppFormatUtil.getKeypadSound(getApplicationContext()), null);
        }

        DialogUtils.log("onResumeFragments, Application.sNeedToRestart: " + Application.sNeedToRestart, "MainActivity");
        // Whichever of onResume and this method sees the flag first clears it before recreating,
        // so one request leads to one recreate.
        if (Application.sNeedToRestart) {
            Application.sNeedToRestart = false;
            recreate();
        }
    }

    @Override
    public final void onStop() {
        DialogUtils.log("onStop", "MainActivity");
        super.onStop();

    }

    /**
     * Clears allowCommit and, after super, stores the current screen under mContentFragment, the
     * key onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        DialogUtils.log("onSaveInstanceState", "MainActivity");

        allowCommit = false;

        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mContentFragment", contentFragment);
    }

    /**
     * Locks the right drawer shut for the five screens in the first list and unlocks it for the
     * thirteen in the second. The drawer menu and panes match neither list and leave the lock mode
     * unchanged. drawerLayout is still null when fragments restored during super.onCreate attach,
     * so the method returns then.
     */
    @Override
    public final void onAttachFragment(Fragment fragment) {
        if (drawerLayout == null) {
            return;
        }

        DialogUtils.log("onAttachFragment: " + fragment.getClass().getName(), "MainActivity");
        if (fragment instanceof BasicCalcFragment
                || fragment instanceof ConverterFragment
                || fragment instanceof ShoppingFragment
                || fragment instanceof ListFragment
                || fragment instanceof HexFragment
                ) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);

        } else if (fragment instanceof CalculatorFragment
                || fragment instanceof InterestFragment
                || fragment instanceof DdayFragment
                || fragment instanceof DiscountFragment
                || fragment instanceof PercentFragment
                || fragment instanceof LoanFragment
                || fragment instanceof SalaryFragment
                || fragment instanceof HealthFragment
                || fragment instanceof TipFragment
                || fragment instanceof FuelFragment
                || fragment instanceof UnitFragment
                || fragment instanceof TimeFragment
                || fragment instanceof ToolFragment
                ) {
            DialogUtils.log("onAttachFragment, LOCK_MODE_UNLOCKED, right", "MainActivity");
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Re-reads the widget extra for an activity that is already running; onResume acts on it
        // afterwards.
        launchFromWidget = intent.hasExtra("run_from_widget");
        DialogUtils.log("onNewIntent, mIsLaunchFromWidget: " + launchFromWidget, "MainActivity");
        super.onNewIntent(intent);
    }

    /**
     * Dismisses the dialog held in DialogUtils.sDialog if it is still showing, because a dialog
     * left open on a destroyed activity leaks its window. A failing dismiss is swallowed and
     * leaves the reference in place.
     */
    @Override
    public final void onDestroy() {
        DialogUtils.log("onDestroy: Calc end~~~~~~~~~~~~~~~~~", "MainActivity");

        Dialog dialog = DialogUtils.sDialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                DialogUtils.sDialog.dismiss();
                DialogUtils.sDialog = null;
            } catch (Exception e) {
                // dismiss failures are ignored
            }
        }

        super.onDestroy();
    }

    /**
     * A long back press is only remembered here, and onKeyUp consumes the release so it neither
     * closes drawers nor starts the exit sequence.
     */
    @Override
    public final boolean onKeyLongPress(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            keyLongPressed = true;
        }
        return super.onKeyLongPress(keycode, event);
    }

    /**
     * The menu key toggles the left drawer and then falls through to super. The back key is
     * consumed on every path and works in steps: swallow a long-press release, hide a shown keypad
     * in the basic calculator or converter when ScreenUtils agrees, close the right drawer, close
     * the left drawer, and only then run the exit sequence.
     */
    @Override
    public final boolean onKeyUp(int keycode, KeyEvent event) {

        if (keycode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer, true);
            } else {
                drawerLayout.openDrawer(leftDrawer);
            }

        } else if (keycode == KeyEvent.KEYCODE_BACK) {
            if (keyLongPressed) {
                keyLongPressed = false;
                return true;
            }

            // a shown keypad is hidden first
            if (contentFragment != null) {
                if (contentFragment instanceof BasicCalcFragment) {
                    BasicCalcFragment basicCalcFragment = (BasicCalcFragment)contentFragment;
                    if (basicCalcFragment.keypad.panelView.isShown()) {
                        if (ScreenUtils.shouldHideKeypad(basicCalcFragment.requireContext())) {
                            basicCalcFragment.hideKeypad();
                            return true;
                        }
                    }
                }

                if (contentFragment instanceof ConverterFragment) {
                    ConverterFragment converterFragment = (ConverterFragment)contentFragment;
                    if (converterFragment.keypadView.isShown()) {
                        if (ScreenUtils.shouldHideKeypad(converterFragment.getContext())) {
                            converterFragment.hideKeypad();
                            return true;
                        }
                    }
                }
            }

            // The right drawer is closed before the left one, so one press closes one drawer.
            if (drawerLayout.isDrawerOpen(rightDrawer)) {
                drawerLayout.closeDrawer(rightDrawer, true);
            } else {
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer, true);
                } else {
                    // Second press: premium users, or presses within 240 minutes of the last
                    // stored finish action, finish at once. Otherwise a popup may be shown and the
                    // activity stays open.
                    if (backPressedOnce) {
                        Context ctx = getApplicationContext();
                        if (!AppFormatUtil.isPremium(ctx)) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                            long lastTime = prefs.getLong("last_finish_action_time", 0);
                            long now = System.currentTimeMillis();
                            // Integer division drops milliseconds before the double conversion.
                            // For example, 5 hours and 30 seconds gives 18030 seconds, or 300
                            // minutes, which passes the 240-minute gate. A stored time of 0 gives
                            // a huge difference and also passes.
                            double diff = (now - lastTime) / 1000;
                            int diffInMin = (int) (diff / 60);
                            if (diffInMin >= 240) {
                                boolean shouldFinish = true;
                                String language = DialogUtils.getLanguage();

                                // The review popup takes precedence when it is not turned off and
                                // the run count is above 1. The other popups are considered only
                                // when it is not shown.
                                if (!PrefUtils.getBoolean(ctx, 0, "no_more_review_popup", false) && AppFormatUtil.getRunCount(ctx) > 1) { // review
                                    shouldFinish = false;

                                    MainActivityAdListener reviewListener = new MainActivityAdListener(this, 1);
                                    String title = getString(R.string.title_rate_us_popup);
                                    String message = getString(R.string.msg_rate_us);
                                    DialogUtils.showThreeButtonDialog(this, title, message,
                                            false, getString(R.string.menu_review), getString(R.string.menu_later), getString(R.string.menu_no_more),
                                            false, new ShareDialogListener(this, reviewListener, 0));

                                } else {
                                    // Each remaining popup has its own floor: sharing needs more
                                    // than 2 runs, translation more than 3 runs plus a language
                                    // outside the listed ones, and premium more than 4 runs
                                    // without premium.
                                    boolean recommend = false;
                                    if (!PrefUtils.getBoolean(ctx, 0, "no_more_share_popup", false)) {
                                        if (AppFormatUtil.getRunCount(ctx) > 2) {
                                            recommend = true;
                                        }
                                    }

                                    boolean volunteerTranslation = false;
                                    // 이미 번역된 언어 제외
                                    if (!PrefUtils.getBoolean(ctx, 0, "req_volunteer_translation", false)
                                            && AppFormatUtil.getRunCount(ctx) > 3
                                            && !language.contains("en") && !language.contains("nl") && !language.contains("ko")) {
                                        volunteerTranslation = true;
                                    }

                                    boolean buyPremium = false;
                                    if (!PrefUtils.getBoolean(ctx, 0, "no_more_premium_popup", false) && !AppFormatUtil.isPremium(ctx)) {
                                        if (AppFormatUtil.getRunCount(ctx) > 4) {
                                            buyPremium = true;
                                        }
                                    }

                                    // The ads popup applies once today, after normalizing both
                                    // dates, is at or past the stored next request time, and only
                                    // while at least one of the three listed packages is missing.
                                    boolean needShowAdsPopup = false;
                                    // -1 turns the popup off, 0 means no request time is stored yet
                                    long newAppAdsNextReqTime = PreferenceManager.getDefaultSharedPreferences(ctx)
                                            .getLong("new_app_ads_next_req_time", 0);
                                    if (newAppAdsNextReqTime != -1) {
                                        if (newAppAdsNextReqTime == 0) {
                                            AppFormatUtil.initNewAppAdsTime(ctx);
                                        } else {
                                            CalendarDate nowCalendarDate = new CalendarDate();
                                            CalendarDate nextReqCalendarDate = new CalendarDate(newAppAdsNextReqTime);
                                            nowCalendarDate.normalize();
                                            nextReqCalendarDate.normalize();
                                            Calendar nowCalendar = nowCalendarDate.calendar;
                                            Calendar nextReqCalendar = nextReqCalendarDate.calendar;
                                            long nextReqDiff = nowCalendar.getTimeInMillis() - nextReqCalendar.getTimeInMillis();
                                            // The millisecond difference is cut to whole seconds;
                                            // for example, a next request time one day in the past
                                            // gives 86400, which is not negative.
                                            if ((int) (nextReqDiff / 1000) >= 0) {
                                                boolean installedMusic = DialogUtils.isPackageInstalled(ctx, "com.bellatia.music");
                                                boolean installedTimer = DialogUtils.isPackageInstalled(ctx, "com.bellatia.timer");
                                                boolean installedLevel = DialogUtils.isPackageInstalled(ctx, "com.bellatia.level");

                                                if (!(installedMusic && installedTimer && installedLevel)) {
                                                    needShowAdsPopup = true;
                                                }
                                            }
                                        }
                                    }

                                    // The random draw runs only when sharing, translation or
                                    // premium applies; when only the ads popup applies, it is
                                    // shown directly in the else branch below.
                                    if (recommend || volunteerTranslation || buyPremium) {
                                        // pick a random popup type until one that applies is shown
                                        boolean shouldShow = true;
                                        int count = 0;
                                        while (shouldShow && count < 10) {
                                            Random rand = new Random();
                                            rand.setSeed((new Date()).getTime());
                                            // A value from 0 to 99 is reduced mod 4; for example,
                                            // 57 gives type 1, the translation popup. A type whose
                                            // flag is false jumps back to draw again without
                                            // reaching count++.
                                            int random100Max = (int) (100.0 * rand.nextDouble());
                                            int type = random100Max % 4;

                                            switch (type) {
                                                case 0:
                                                    if (!recommend) {
                                                        continue;
                                                    }
                                                    MainActivityAdListener recommendListener = new MainActivityAdListener(this, 2);
                                                    String recommendTitle = getString(R.string.recommend);
                                                    String recommendMessage = getString(R.string.recommend_desc);
                                                    DialogUtils.showThreeButtonDialog(this, recommendTitle, recommendMessage,
                                                            true, getString(R.string.menu_review), getString(R.string.menu_later), getString(R.string.menu_no_more),
                                                            true, new ShareDialogListener(this, recommendListener, 2));
                                                    shouldShow = false;
                                                    shouldFinish = false;
                                                    break;

                                                case 1:
                                                    if (!volunteerTranslation) {
                                                        continue;
                                                    }
                                                    MainActivityDismissListener dismissListener = new MainActivityDismissListener(this, 3);
                                                    // The translation request is recorded as soon as the
                                                    // popup is shown, whatever the user then picks.
                                                    SharedPreferences.Editor translationEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                                                    translationEditor.putBoolean("req_volunteer_translation", true);
                                                    translationEditor.apply();

                                                    String translationTitle = getString(R.string.join_translation_title);
                                                    String translationMessage = getString(R.string.join_translation_popup_msg);
                                                    DialogUtils.showConfirmDialog(this, translationTitle, translationMessage, getString(R.string.menu_join), getString(android.R.string.cancel), true, new ShareDialogListener(this, dismissListener, 1));
                                                    shouldShow = false;
                                                    shouldFinish = false;
                                                    break;

                                                case 2:
                                                    if (!buyPremium) {
                                                        continue;
                                                    }
                                                    MainActivityAdListener premiumListener = new MainActivityAdListener(this, 3);

                                                    String premiumTitle = getString(R.string.premium_version);
                                                    String premiumBenefit = getString(R.string.premium_benefit_desc);
                                                    // The message becomes the benefit text followed by
                                                    // two dash-prefixed lines, ad-free and then support,
                                                    // each appended from a string resource.
                                                    premiumBenefit = StringUtils.concat(premiumBenefit, "\n\n- ");
                                                    premiumBenefit = FormatUtils.appendString(this, R.string.premium_benefit_adfree, premiumBenefit);
                                                    premiumBenefit = StringUtils.concat(premiumBenefit, "\n- ");
                                                    premiumBenefit = FormatUtils.appendString(this, R.string.premium_benefit_support_us, premiumBenefit);
                                                    String premiumMessage = premiumBenefit;
                                                    String yes = getString(R.string.menu_purchase);
                                                    String no = getString(android.R.string.cancel);
                                                    DialogUtils.showConfirmDialog(this, premiumTitle, premiumMessage, yes, no, true, new ActionCallback(premiumListener, 25));

                                                    // no_more_premium_popup is set once the offer has
                                                    // been shown, regardless of the answer.
                                                    SharedPreferences.Editor premiumEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                                                    premiumEditor.putBoolean("no_more_premium_popup", true);
                                                    premiumEditor.apply();
                                                    shouldShow = false;
                                                    shouldFinish = false;
                                                    break;

                                                case 3:
                                                    if (!needShowAdsPopup) {
                                                        continue;
                                                    }
                                                    DialogUtils.showAdsInfoPopup(this, new MainActivityDismissListener(this, 0));
                                                    shouldShow = false;
                                                    shouldFinish = false;
                                                    break;
                                            }
                                            count++;
                                        }

                                    } else if (needShowAdsPopup) {
                                        DialogUtils.showAdsInfoPopup(this, new MainActivityDismissListener(this, 2));
                                        shouldFinish = false;
                                    }
                                }

                                // update last finish action
                                SharedPreferences.Editor editor0 = FormatUtils.getEditor(ctx, 0);
                                editor0.putLong("last_finish_action_time", System.currentTimeMillis());
                                editor0.apply();

                                // The finish time is stored whether or not a popup appeared, so
                                // presses in the next 240 minutes finish directly. A shown popup
                                // keeps the activity open.
                                if (!shouldFinish) {
                                    return true;
                                }
                            }
                        }

                        finish();

                    } else {
                        // The first press only warns and arms backPressedOnce; the thread started
                        // next is given this activity.
                        Toast.makeText(this, R.string.msg_back_pressed, Toast.LENGTH_SHORT).show();
                        backPressedOnce = true;
                        Thread t = new Thread(new i_2(this, 22));
                        t.start();
                    }
                }
            }

            return true;
        }
        return super.onKeyUp(keycode, event);
    }

    /**
     * Shows the fab with an add icon for the D-day, shopping and tool screens and hides it
     * otherwise. It then picks the toolbar menu for the current screen.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        int menuId = R.menu.menu_common_calc;

        // Fab
        if (contentFragment instanceof DdayFragment) {
            fab.setImageResource(R.drawable.ic_add_new_dday);
            fab.show();
        } else if (contentFragment instanceof ShoppingFragment) {
            fab.setImageResource(R.drawable.ic_add_new_shopping);
            fab.show();
        } else if (contentFragment instanceof ToolFragment) {
            fab.setImageResource(R.drawable.ic_action_new);
            fab.show();
        } else {
            fab.hide();
        }

        // Menu
        if (contentFragment instanceof CalculatorFragment) {
            // -1 means nothing is inflated; for example, the CalculatorFragment gets no activity
            // menu while the HexFragment gets menu_hex. A screen matching no branch keeps
            // menu_common_calc.
            menuId = -1;

        } else if (contentFragment instanceof BasicCalcFragment) {
            menuId = -1;

        } else if (contentFragment instanceof DiscountFragment) {
            menuId = -1;

        } else if (contentFragment instanceof PercentFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof InterestFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof LoanFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof ToolFragment) {
            menuId = -1;

        } else if (contentFragment instanceof DdayFragment) {
            menuId = R.menu.menu_empty;

        } else if (contentFragment instanceof TimeFragment) {
            menuId = -1;

        } else if (contentFragment instanceof ConverterFragment) {
            menuId = R.menu.menu_empty;

        } else if (contentFragment instanceof SalaryFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof TipFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof ShoppingFragment) {
            menuId = -1;

        } else if (contentFragment instanceof ListFragment) {
            menuId = R.menu.menu_empty;

        } else if (contentFragment instanceof HealthFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof FuelFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof UnitFragment) {
            menuId = R.menu.menu_common_calc;

        } else if (contentFragment instanceof HexFragment) {
            menuId = R.menu.menu_hex;

        }

        if (menuId != -1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuId, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Archive, copy, send and share are passed to the current screen, and history opens the right
     * drawer. Every item still goes on to super, whose result is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_archive:
                contentFragment.archive();
                break;

            case R.id.menu_copy_to_clipboard:
                contentFragment.copyToClipboard();
                break;

            case R.id.menu_send:
                contentFragment.send();
                break;

            case R.id.menu_share:
                contentFragment.share();
                break;

            case R.id.menu_view_history:
                drawerLayout.openDrawer(rightDrawer);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
