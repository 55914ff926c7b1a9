package app.ui.callbacks;

import android.view.View;

import com.bellatia.calc.currency.ui.activity.MainActivity;

/**
 * A click listener chosen by mode. Mode 6 is MainActivity's floating button, which adds a new row to the screen shown.
 */
public final class FabClickListener implements View.OnClickListener {
    public final MainActivity owner;
    public final int mode;

    public FabClickListener(MainActivity owner, int mode) {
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
