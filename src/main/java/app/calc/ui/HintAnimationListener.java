package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The calculator's keypad-swipe hint. Mode 0: one run of the hint ended; it runs again while the
 * hint is still shown. Mode 1: the hint faded out after a touch and is removed.
 */
public final class HintAnimationListener implements Animation.AnimationListener {
    public final CalculatorFragment fragment;
    public final int mode;

    public HintAnimationListener(CalculatorFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View hint = fragment.dragHintLayout;
        switch (mode) {
            case 0:
                if (fragment.isResumed() && hint != null && hint.getVisibility() == View.VISIBLE) {
                    fragment.startHintAnimation();
                }
                break;
            case 1:
                if (hint != null) {
                    hint.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
