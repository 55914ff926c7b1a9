package app.calc.ui;

import android.view.animation.Animation;

/**
 * Ends the health screen's keypad animations. Mode 0: the keypad slid out, so it goes away and the
 * back button and results show; 1: the keypad slid in and stays shown; 2: the results faded out
 * and go away.
 */
public final class HealthAnimationListener extends AnimationEndListener {

    public HealthAnimationListener(HealthFragment fragment, int mode) {
        super(fragment, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        HealthFragment fragment = (HealthFragment) owner;
        endKeypad(fragment.keypadView, fragment.keypadBackImage, fragment.resultLayout);
    }
}
