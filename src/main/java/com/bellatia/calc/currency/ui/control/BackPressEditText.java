/*
 * EditText that reports a back key press to an optional listener before the input method handles
 * it, then lets normal processing continue.
 */
package com.bellatia.calc.currency.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class BackPressEditText extends EditText {

    public interface OnBackPressListener {
        void onBackPress(View v);
    }

    private OnBackPressListener listener;

    public BackPressEditText(Context context) {
        super(context);
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-down half is forwarded, so one press gives one callback. The event is not
        // consumed here: the superclass result is returned whether or not the listener ran.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (listener != null) {
                    listener.onBackPress(this);
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        this.listener = listener;
    }

}
