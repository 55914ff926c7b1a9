package app.ui.callbacks;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * A layout-change listener chosen by mode. Mode 2 watches MainActivity's banner slot and lifts the floating button above the banner it shows.
 */
public final class BannerLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity owner;
    public final int mode;

    public BannerLayoutListener(MainActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 2:
                owner.fab.setTranslationY(v.getVisibility() == View.VISIBLE ? -(bottom - top) : 0);
                break;
        }
    }
}
