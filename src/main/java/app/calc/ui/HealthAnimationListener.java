package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the health screen's keypad animations. N 0: the keypad slid out, so it goes away and the
 * back button and results show; 1: the keypad slid in and stays shown; 2: the results faded out
 * and go away.
 */
public final class HealthAnimationListener implements Animation.AnimationListener {
    public final HealthFragment fragment;
    public final int mode;

    public HealthAnimationListener(HealthFragment fragment, int mode) {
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
                fragment.keypadBackImage.setVisibility(View.VISIBLE);
                fragment.resultLayout.setVisibility(View.VISIBLE);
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
