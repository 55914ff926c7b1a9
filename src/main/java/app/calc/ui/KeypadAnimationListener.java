package app.calc.ui;

import android.view.animation.Animation;

/**
 * End of a keypad animation of the time or the interest screen, chosen by mode. 0: the keypad slid
 * out; it is hidden and the results show (on the interest screen with the button that brings the
 * keypad back). 1: the keypad slid back in; it is already shown, nothing is left to do. 2: the
 * results faded out and are hidden.
 */
public final class KeypadAnimationListener extends AnimationEndListener {

    public KeypadAnimationListener(Object owner, int mode) {
        super(owner, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (mode != 0 && mode != 2) {
            return;
        }
        if (owner instanceof TimeFragment) {
            endKeypad(((TimeFragment) owner).keypadView, null, ((TimeFragment) owner).resultLayout);
        } else if (owner instanceof InterestFragment) {
            InterestFragment fragment = (InterestFragment) owner;
            endKeypad(fragment.keypadView, fragment.keypadBackImageView, fragment.resultLayout);
        }
    }
}
