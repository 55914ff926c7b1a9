package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of a keypad animation of the time or the interest screen, chosen by mode. 0: the keypad slid
 * out; it is hidden and the results show (on the interest screen with the button that brings the
 * keypad back). 1: the keypad slid back in; it is already shown, nothing is left to do. 2: the
 * results faded out and are hidden.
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
                } else if (owner instanceof InterestFragment) {
                    ((InterestFragment) owner).keypadView.setVisibility(View.GONE);
                    ((InterestFragment) owner).keypadBackImageView.setVisibility(View.VISIBLE);
                    ((InterestFragment) owner).resultLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (owner instanceof TimeFragment) {
                    ((TimeFragment) owner).resultLayout.setVisibility(View.GONE);
                } else if (owner instanceof InterestFragment) {
                    ((InterestFragment) owner).resultLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
