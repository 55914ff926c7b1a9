/*
 * Only onPageSelected does any work, because both scroll callbacks are empty. A drag that settles
 * back on the same page selects nothing, so it leaves the hint shown and the flag unwritten.
 */
package app.calc.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import strings.StringUtils;

/**
 * The calculator's keypad pages. Once the user has turned a page, the swipe hint is gone for good
 * (is_calc_keypad_page_xp).
 */
public final class KeypadPageChangeListener implements ViewPager.OnPageChangeListener {
    public final CalculatorFragment fragment;
    public final int mode;

    public KeypadPageChangeListener(CalculatorFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment.dragHintLayout != null) {
            // The hint's animation is cleared before it is hidden, which stops a running loop or
            // fade.
            fragment.dragHintLayout.clearAnimation();
            fragment.dragHintLayout.setVisibility(View.GONE);
        }
        // With no appContext the hint is still hidden, but the flag is not written.
        if (fragment.appContext != null) {
            StringUtils.putBoolean(fragment.appContext, 0, "is_calc_keypad_page_xp", true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
