/*
 * Passes ViewPager events to a SlidingTabLayout, moving its tab strip indicator and scrolling the
 * tab row, and forwards events to the layout's optional viewPagerPageChangeListener. The
 * scrollState saved by onPageScrollStateChanged decides whether onPageSelected moves the
 * indicator.
 */
package app.ui.listener;

import android.view.View;

import com.bellatia.calc.currency.ui.view.SlidingTabLayout;

import pager.PageChangeListener;

@SuppressWarnings("ALL")
public final class SlidingTabPageListener implements PageChangeListener {
    public final SlidingTabLayout tabLayout;
    /**
     * Starts at 0 (idle) until the first state change arrives.
     */
    public int scrollState;

    public SlidingTabPageListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageSelected(int position) {
        // 0: the pager is idle
        if (scrollState == 0) {
            SlidingTabStrip tabStrip = tabLayout.tabStrip;
            // While dragging or settling, onPageScrolled already moves the indicator, so only an
            // idle selection snaps it to the new tab with zero offset.
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0F;
            tabStrip.invalidate();
            tabLayout.scrollToTab(position, 0);
        }

        if (tabLayout.viewPagerPageChangeListener != null) {
            tabLayout.viewPagerPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int tabStripChildCount = tabLayout.tabStrip.getChildCount();
        // An empty strip or an out-of-range position drops the event entirely, including the
        // forward to the outer listener.
        if ((tabStripChildCount != 0) && (position >= 0) && (position < tabStripChildCount)) {
            SlidingTabStrip tabStrip = tabLayout.tabStrip;
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();

            final View selectedTitle = tabStrip.getChildAt(position);
            // The extra scroll is the part of the current tab's width already passed: an offset of
            // 0.5 on a 200px tab gives 100px.
            final int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            tabLayout.scrollToTab(position, extraOffset);

            PageChangeListener listener = tabLayout.viewPagerPageChangeListener;
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored before forwarding, so the next onPageSelected sees the latest state.
        scrollState = state;

        PageChangeListener listener = tabLayout.viewPagerPageChangeListener;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
