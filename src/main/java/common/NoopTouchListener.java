package common;

import android.view.MotionEvent;
import android.view.View;

/** Leaves every touch to the view's own handling, so a click listener still fires. */
public final class NoopTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
