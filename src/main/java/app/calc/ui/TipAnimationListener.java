package app.calc.ui;

import android.view.animation.Animation;

/**
 * Ends the tip screen's keypad animations. Mode 0: the keypad slid out, so it goes away, the back
 * button and results show and another slide-out may start; 1: the keypad slid in and stays shown;
 * 2: the results faded out and go away.
 */
public final class TipAnimationListener extends AnimationEndListener {

    public TipAnimationListener(TipFragment fragment, int mode) {
        super(fragment, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        TipFragment fragment = (TipFragment) owner;
        endKeypad(fragment.keypadView, fragment.keypadBackButton, fragment.resultLayout);
        if (mode == 0) {
            fragment.keypadSlidingOut = false;
        }
    }
}
