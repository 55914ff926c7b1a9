package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's navigation button, which closes the screen (owner) in every mode.
 */
public final class FinishClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public FinishClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        ((Activity) owner).finish();
    }
}
