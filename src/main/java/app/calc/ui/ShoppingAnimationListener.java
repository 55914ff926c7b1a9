package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The drag hint's animations. Mode 0: one round of the hint ended; it plays again while the hint
 * is still up. Mode 1: the hint faded out after a touch and goes away.
 */
public final class ShoppingAnimationListener implements Animation.AnimationListener {
    public final ShoppingFragment fragment;
    public final int mode;

    public ShoppingAnimationListener(ShoppingFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0:
                // A touch makes the hint layout non-clickable, so only an untouched hint repeats.
                if (fragment.isAdded() && fragment.dragDropHintLayout.isClickable()) {
                    fragment.startHintAnimation();
                }
                break;
            case 1:
                fragment.dragDropHintLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
