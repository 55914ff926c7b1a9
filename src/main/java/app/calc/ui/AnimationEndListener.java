package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the keypad animations of the discount and salary screens. N 0: the keypad slid out, so it
 * goes away and the back button and results show; 1: the keypad slid in and stays shown; 2: the
 * results faded out and go away.
 */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final Object owner;
    public final int mode;

    public AnimationEndListener(Object owner, int mode) {
        this.owner = owner;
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
        View keypadView, keypadBackView, resultLayout;
        if (owner instanceof DiscountFragment) {
            DiscountFragment fragment = (DiscountFragment) owner;
            keypadView = fragment.keypadView;
            keypadBackView = fragment.keypadBackImageView;
            resultLayout = fragment.resultLayout;
        } else {
            SalaryFragment fragment = (SalaryFragment) owner;
            keypadView = fragment.keypadView;
            keypadBackView = fragment.keypadBackImageView;
            resultLayout = fragment.resultLayout;
        }
        switch (mode) {
            case 0:
                keypadView.setVisibility(View.GONE);
                keypadBackView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                keypadView.setVisibility(View.VISIBLE);
                break;
            default:
                resultLayout.setVisibility(View.GONE);
                break;
        }
    }
}
