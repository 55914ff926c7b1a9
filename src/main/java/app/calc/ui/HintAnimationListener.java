package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The calculator's keypad-swipe hint. Mode 0: the run of the hint ended; the hint stays shown.
 * Mode 1: the hint faded out after a touch and is removed.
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
                // played once; the hint stays shown until it is touched (a loop would never end)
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
