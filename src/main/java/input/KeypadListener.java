package input;

/**
 * What the currency keypad reports to the screen that owns it.
 */
public interface KeypadListener {
    /** The done key: calculate and save a history row. */
    void onKeypadDone();

    /** The keypad's colours changed: re-tint it. */
    void onKeypadTint();

    /** The keypad was closed. */
    void onKeypadClose();
}
