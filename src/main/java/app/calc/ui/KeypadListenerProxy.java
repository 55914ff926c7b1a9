package app.calc.ui;

import input.KeypadListener;

/**
 * Hands a keypad's reports to its screen (discount, mode 2; health, mode 6): done calculates and
 * saves, tint re-tints the keypad, close is the screen's to handle.
 */
public class KeypadListenerProxy implements KeypadListener {
    public final KeypadListener fragment;
    public final int mode;

    public KeypadListenerProxy(KeypadListener fragment, int mode) {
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
