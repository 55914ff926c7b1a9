package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatia.calc.currency.R;

import input.KeypadListener;

/**
 * The money screens' keypad (layout_keypad_currency). Digits, the decimal separator and + – × ÷
 * are typed at the cursor of the edit text that has the focus, DEL deletes the selection or the
 * character before the cursor, C empties the field; = reports onKeypadDone and Hide hides the
 * keypad and reports onKeypadClose.
 */
public class KeypadCurrencyView extends KeypadView {

    public KeypadListener keypadListener;

    public KeypadCurrencyView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_keypad_currency);
    }

    public void setOnKeypadListener(KeypadListener listener) {
        keypadListener = listener;
    }

    /** Sizes the keys so that the key rows fill width x height, then asks for the tint again. */
    public void resizeKeys(int width, int height) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            float weightSum = 0;
            for (int j = 0; j < row.getChildCount(); j++) {
                weightSum += ((LinearLayout.LayoutParams) row.getChildAt(j).getLayoutParams()).weight;
            }
            for (int j = 0; j < row.getChildCount(); j++) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.getChildAt(j).getLayoutParams();
                lp.width = (int) (width * lp.weight / weightSum) - lp.leftMargin - lp.rightMargin;
                lp.height = height / getChildCount() - lp.topMargin - lp.bottomMargin;
                lp.weight = 0;
                row.getChildAt(j).setLayoutParams(lp);
            }
        }
        if (keypadListener != null) {
            keypadListener.onKeypadTint();
        }
    }

    @Override
    public void onClick(View key) {
        int id = key.getId();
        if (id == R.id.keypad_equal) {
            if (keypadListener != null) {
                keypadListener.onKeypadDone();
            }
            return;
        }
        if (id == R.id.keypad_hide) {
            setVisibility(View.GONE);
            if (keypadListener != null) {
                keypadListener.onKeypadClose();
            }
            return;
        }
        View focused = getRootView().findFocus();
        if (!(focused instanceof EditText)) {
            return;
        }
        EditText edit = (EditText) focused;
        Editable text = edit.getText();
        int a = edit.getSelectionStart();
        int b = edit.getSelectionEnd();
        // Without a cursor the key types at the end.
        int start = a < 0 ? text.length() : Math.min(a, b);
        int end = a < 0 ? text.length() : Math.max(a, b);
        if (id == R.id.keypad_clear) {
            text.clear();
        } else if (id == R.id.keypad_del) {
            if (start == end && start > 0) {
                start--;
            }
            text.delete(start, end);
        } else {
            text.replace(start, end, ((TextView) key).getText());
        }
    }
}
