/*
 * Reacts to drawer state changes and closing for the fragment selected by kind. For kind 0,
 * closing hides the keyboard and reloads the D-day list and banner widgets when the edit fragment
 * marked a change. It then locks or unlocks the right drawer from the stored D-day count.
 */
package app.calc.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.appwidget.DdayBannerAppWidget;

import base.BaseFragment;
import com.bellatia.calc.currency.db.DdayTable;
import app.calc.panel.PanelSlideListener;
import platform.ScreenUtils;

/**
 * The screen's listener to MainActivity's drawers; kind decides how owner is cast. In
 * onStateChanged, 1 needs a ShoppingFragment and other kinds ignore it. In onClosed, 0 needs a
 * DdayFragment. A mismatch throws ClassCastException.
 */
public final class RightDrawerListener implements PanelSlideListener {
    /**
     * Selects the branch in both switch methods; any kind without a case falls to default and does
     * nothing.
     */
    public final int kind;
    public final BaseFragment owner;

    public RightDrawerListener(BaseFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 0 and unhandled kinds ignore state changes.
     */
    @Override
    public void onStateChanged(int state) {
        switch (kind) {
            case 0:
                return;
            case 1: // shopping
                // An idle drawer keeps the keyboard; dragging or settling hides it.
                if (state != DrawerLayout.STATE_IDLE) {
                    ScreenUtils.hideKeyboard(((ShoppingFragment) owner).getHostActivity().getCurrentFocus());
                }
                return;
            default:
                return;
        }
    }

    /**
     * No kind acts on slide or open.
     */
    @Override
    public void onSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onOpened(View drawerView) {

    }

    @Override
    public void onClosed(View drawerView) {
        switch (kind) {
            case 0: {
                DdayEditFragment editFragment = ((DdayFragment) owner).editFragment;
                // Nothing runs while the D-day screen has no edit fragment.
                if (editFragment != null) {
                    View focusedView = editFragment.getHostActivity().getCurrentFocus();
                    if (focusedView != null) {
                        ScreenUtils.hideKeyboard(focusedView);
                    }

                    // The list is reloaded and widgets are updated only when the edit fragment
                    // flagged a change.
                    if (editFragment.ddayChanged) {
                        ((DdayFragment) owner).ddayList.reload(true);
                        DdayBannerAppWidget.updateWidgets(((DdayFragment) owner).context);
                        // When the change left the table empty, the owner is told through
                        // onDdayListEmpty.
                        if (DdayTable.getDdayTable(((DdayFragment) owner).context).count(((DdayFragment) owner).context) == 0) {
                            ((DdayFragment) owner).onDdayListEmpty();
                        }
                    }

                    // The count is read again on every close, changed or not; with no D-days the
                    // right drawer is locked closed so a gesture cannot open it, otherwise it is
                    // unlocked.
                    int count = DdayTable.getDdayTable(((DdayFragment) owner).context).count(((DdayFragment) owner).context);
                    if (count == 0) {
                        MainActivity activity = (MainActivity) ((DdayFragment) owner).getHostActivity();
                        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.rightDrawer);
                    } else {
                        MainActivity activity = (MainActivity) ((DdayFragment) owner).getHostActivity();
                        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.rightDrawer);
                    }
                }
                return;
            }

            default: {
                return;
            }
        }
    }
}
