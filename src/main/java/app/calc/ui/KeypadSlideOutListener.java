package app.calc.ui;

import android.view.animation.Animation;

import androidx.fragment.app.f_2;

/**
 * End of the loan keypad's slide-out: the keypad goes away, the button that brings it back and the
 * results show, and the repayment table is filled.
 */
public final class KeypadSlideOutListener extends AnimationEndListener {
    public final f_2 tableTask;

    public KeypadSlideOutListener(LoanFragment fragment, f_2 tableTask) {
        super(fragment, 0);
        this.tableTask = tableTask;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        LoanFragment fragment = (LoanFragment) owner;
        endKeypad(fragment.keypadView, fragment.keypadBackView, fragment.resultLayout);
        tableTask.e();
    }
}
