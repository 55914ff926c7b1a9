// Stand-in for Google's User Messaging Platform (UMP): a consent error, which never occurs here.
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
