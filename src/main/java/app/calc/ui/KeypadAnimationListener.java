package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of a keypad animation, chosen by mode. 0: the keypad slid out; it is hidden and the results
 * show. 1: the keypad slid back in; it is already shown, nothing is left to do. 2: the results faded
 * out and are hidden.
 */
public final class KeypadAnimationListener implements Animation.AnimationListener {
    public final Object owner;
    public final int mode;

    public KeypadAnimationListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                if (owner instanceof TimeFragment) {
                    ((TimeFragment) owner).keypadView.setVisibility(View.GONE);
                    ((TimeFragment) owner).resultLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (owner instanceof TimeFragment) {
                    ((TimeFragment) owner).resultLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
