package app.calc.ui;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.f_2;

/**
 * End of the loan keypad's slide-out: the keypad goes away, the button that brings it back and the
 * results show, and the repayment table is filled.
 */
public final class KeypadSlideOutListener implements Animation.AnimationListener {
    public final LoanFragment fragment;
    public final f_2 tableTask;

    public KeypadSlideOutListener(LoanFragment fragment, f_2 tableTask) {
        this.fragment = fragment;
        this.tableTask = tableTask;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.keypadView.setVisibility(View.GONE);
        fragment.keypadBackView.setVisibility(View.VISIBLE);
        fragment.resultLayout.setVisibility(View.VISIBLE);
        tableTask.e();
    }
}
