package input;

/** What a KeypadCurrencyView reports to the screen whose fields it types into. */
public interface KeypadListener {
    /** The = key: calculate with the fields as typed. */
    void onKeypadDone();

    /** The keys were laid out anew and the keypad's background wants tinting again. */
    void onKeypadTint();

    /** The Hide key closed the keypad. */
    void onKeypadClose();
}
