package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The drag hint's animations. Mode 0: the round of the hint ended; the hint stays up (played once,
 * until it is touched: a loop would never end). Mode 1: the hint faded out after a touch and goes
 * away.
 */
public final class ShoppingAnimationListener extends AnimationEndListener {

    public ShoppingAnimationListener(ShoppingFragment fragment, int mode) {
        super(fragment, mode);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (mode == 1) {
            ((ShoppingFragment) owner).dragDropHintLayout.setVisibility(View.GONE);
        }
    }
}
