package app.calc.ui;

/**
 * Hands the health keypad's reports to the screen (N 6), as KeypadListenerProxy does.
 */
public final class FragmentKeypadListener extends KeypadListenerProxy {

    public FragmentKeypadListener(HealthFragment fragment, int mode) {
        super(fragment, mode);
    }
}
