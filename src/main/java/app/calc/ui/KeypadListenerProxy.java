package app.calc.ui;

import input.KeypadListener;

/**
 * Hands the discount keypad's reports to the screen (N 2): done calculates and saves, tint
 * re-tints the keypad, close is the screen's to handle.
 */
public final class KeypadListenerProxy implements KeypadListener {
    public final DiscountFragment fragment;
    public final int mode;

    public KeypadListenerProxy(DiscountFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onKeypadDone() {
        fragment.onKeypadDone();
    }

    @Override
    public final void onKeypadTint() {
        fragment.onKeypadTint();
    }

    @Override
    public final void onKeypadClose() {
        fragment.onKeypadClose();
    }
}
