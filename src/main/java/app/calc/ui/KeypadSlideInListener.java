package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the loan keypad's slide-in, N 0: the keypad stays shown.
 */
public final class KeypadSlideInListener implements Animation.AnimationListener {
    public final LoanFragment fragment;
    public final int mode;

    public KeypadSlideInListener(LoanFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.keypadView.setVisibility(View.VISIBLE);
    }
}
