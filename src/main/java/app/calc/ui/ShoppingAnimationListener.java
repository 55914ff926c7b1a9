package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The drag hint's animations. Mode 0: the round of the hint ended; the hint stays up. Mode 1: the
 * hint faded out after a touch and goes away.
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
                // played once; the hint stays up until it is touched (a loop would never end)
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
