package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The calculator's keypad-swipe hint. Mode 0: the run of the hint ended; the hint stays shown
 * (played once, until it is touched: a loop would never end). Mode 1: the hint faded out after a
 * touch and is removed.
 */
public final class HintAnimationListener extends AnimationEndListener {

    public HintAnimationListener(CalculatorFragment fragment, int mode) {
        super(fragment, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        View hint = ((CalculatorFragment) owner).dragHintLayout;
        if (mode == 1 && hint != null) {
            hint.setVisibility(View.GONE);
        }
    }
}
