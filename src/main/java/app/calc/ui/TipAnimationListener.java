package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the tip screen's keypad animations. N 0: the keypad slid out, so it goes away, the back
 * button and results show and another slide-out may start; 1: the keypad slid in and stays shown;
 * 2: the results faded out and go away.
 */
public final class TipAnimationListener implements Animation.AnimationListener {
    public final TipFragment fragment;
    public final int mode;

    public TipAnimationListener(TipFragment fragment, int mode) {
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
        switch (mode) {
            case 0:
                fragment.keypadView.setVisibility(View.GONE);
                fragment.keypadBackButton.setVisibility(View.VISIBLE);
                fragment.resultLayout.setVisibility(View.VISIBLE);
                fragment.keypadSlidingOut = false;
                break;
            case 1:
                fragment.keypadView.setVisibility(View.VISIBLE);
                break;
            default:
                fragment.resultLayout.setVisibility(View.GONE);
                break;
        }
    }
}
