package app.calc.ui;

import android.view.animation.Animation;

/**
 * End of the loan keypad's slide-out: the keypad goes away, the button that brings it back and the
 * results show, and the repayment table is filled.
 */
public final class KeypadSlideOutListener extends AnimationEndListener {
    public final LoanTableFiller tableFiller;

    public KeypadSlideOutListener(LoanFragment fragment, LoanTableFiller tableFiller) {
        super(fragment, 0);
        this.tableFiller = tableFiller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        LoanFragment fragment = (LoanFragment) owner;
        endKeypad(fragment.keypadView, fragment.keypadBackView, fragment.resultLayout);
        tableFiller.fill();
    }
}
