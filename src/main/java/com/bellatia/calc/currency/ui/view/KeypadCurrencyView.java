package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.control.MultiEditText;

import input.KeypadListener;

/**
 * The money screens' keypad (layout_keypad_currency). It types into the MultiEditText that has the
 * focus: digits, 00, the decimal separator and + – × ÷ through its key-press methods, DEL deletes
 * the last character, C empties the field. = replaces a typed expression with its value and reports
 * onKeypadDone; Hide hides the keypad and reports onKeypadClose; resizeKeys reports onKeypadTint.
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
        View focused = getRootView().findFocus();
        MultiEditText edit = focused instanceof MultiEditText ? (MultiEditText) focused : null;
        if (id == R.id.keypad_equal) {
            // A typed expression is replaced by its value first; one that cannot be worked out stays.
            if ((edit == null || edit.applyExpression()) && keypadListener != null) {
                keypadListener.onKeypadDone();
            }
        } else if (id == R.id.keypad_hide) {
            setVisibility(View.GONE);
            if (keypadListener != null) {
                keypadListener.onKeypadClose();
            }
        } else if (edit == null) {
            return;
        } else if (id == R.id.keypad_del) {
            edit.deleteLast();
        } else if (id == R.id.keypad_clear) {
            edit.clearInput();
        } else if (id == R.id.keypad_dot) {
            edit.typeDecimalPoint();
        } else if (id == R.id.keypad_plus || id == R.id.keypad_minus || id == R.id.keypad_multiply
                || id == R.id.keypad_divide) {
            edit.typeOperator(((TextView) key).getText().charAt(0));
        } else {
            edit.typeDigits(((TextView) key).getText().toString());
        }
    }
}
