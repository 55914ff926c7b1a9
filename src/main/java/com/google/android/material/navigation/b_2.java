package com.google.android.material.navigation;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * App code under a library package name: a layout-change listener chosen by mode. Mode 2 watches
 * MainActivity's banner slot and lifts the floating button above the banner it shows.
 */
public final class b_2 implements View.OnLayoutChangeListener {
    public final MainActivity owner;
    public final int mode;

    public b_2(MainActivity owner, int mode) {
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
