package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

/**
 * App code under a library package name: the toolbar's navigation button, which closes the screen
 * (owner) in every mode.
 */
public final class b_2 implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public b_2(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        ((Activity) owner).finish();
    }
}
