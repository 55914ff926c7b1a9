package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the loan keypad's slide-in, mode 0: the keypad stays shown.
 */
public final class KeypadSlideInListener extends AnimationEndListener {

    public KeypadSlideInListener(LoanFragment fragment, int mode) {
        super(fragment, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ((LoanFragment) owner).keypadView.setVisibility(View.VISIBLE);
    }
}
