package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the keypad animations of the discount and salary screens. Mode 0: the keypad slid out, so it
 * goes away and the back button and results show; 1: the keypad slid in and stays shown; 2: the
 * results faded out and go away. The other screens' animation listeners extend it: they share its
 * empty start and repeat and, where their keypad ends the same way, {@link #endKeypad}.
 */
public class AnimationEndListener implements Animation.AnimationListener {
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
    public void onAnimationEnd(Animation animation) {
        if (owner instanceof DiscountFragment) {
            DiscountFragment fragment = (DiscountFragment) owner;
            endKeypad(fragment.keypadView, fragment.keypadBackImageView, fragment.resultLayout);
        } else {
            SalaryFragment fragment = (SalaryFragment) owner;
            endKeypad(fragment.keypadView, fragment.keypadBackImageView, fragment.resultLayout);
        }
    }

    /** The end of mode's keypad animation; keypadBackView is null where the screen has none. */
    protected final void endKeypad(View keypadView, View keypadBackView, View resultLayout) {
        switch (mode) {
            case 0:
                keypadView.setVisibility(View.GONE);
                if (keypadBackView != null) {
                    keypadBackView.setVisibility(View.VISIBLE);
                }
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
