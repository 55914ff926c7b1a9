package app.calc.ui;

/**
 * Work the loan screen posts to run a moment later. Mode 0: after a field took the focus, the
 * keypad types into that field.
 */
public final class LoanFragmentRunnable implements Runnable {
    public final LoanFragment fragment;
    public final int mode;

    public LoanFragmentRunnable(LoanFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DelayedFocusRunnable.bindKeypad(fragment.keypadView);
                break;
        }
    }
}
