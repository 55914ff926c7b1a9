package com.google.android.material.datepicker;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * App code under a library package name: a click listener chosen by mode. Mode 6 is MainActivity's
 * floating button, which adds a new row to the screen shown.
 */
public final class u_2 implements View.OnClickListener {
    public final MainActivity owner;
    public final int mode;

    public u_2(MainActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 6:
                owner.contentFragment.addNewRow();
                break;
        }
    }
}
