package app.text;

import android.text.TextWatcher;

/**
 * A TextWatcher that acts only after the text changed: beforeTextChanged and onTextChanged do
 * nothing, so a lambda or a class gives just afterTextChanged.
 */
public interface AfterTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
