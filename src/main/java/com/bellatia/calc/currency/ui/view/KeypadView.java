package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatia.calc.currency.R;

import java.util.ArrayList;

import app.ads.CalcConstants;
import settings.AppFormatUtil;

/**
 * A keypad built from a layout of key rows. Each key is a TextView whose id names it
 * (R.id.keypad_0 ... keypad_9, keypad_dot, keypad_plus, keypad_minus, keypad_multiply,
 * keypad_divide, keypad_equal, keypad_del, keypad_clear ...). A press is reported to the
 * OnKeypadListener with the key's id and the text it shows; the ⁻¹ key is handled here and turns
 * sin, cos and tan into their inverses.
 */
public class KeypadView extends LinearLayout implements View.OnClickListener {

    /** Receives each key press: the key's id and the text on the key, e.g. "7", "×", "sin⁻¹". */
    public interface OnKeypadListener {
        void onKeypadClick(int keyId, String text);
    }

    public static final String INVERSE = "\u207b\u00b9";

    public final ArrayList<TextView> keys = new ArrayList<>();
    public OnKeypadListener onKeypadListener;
    public boolean inverse;

    public KeypadView(Context context, AttributeSet attrs, int layoutResId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        collectKeys(this);
        TextView dotKey = findViewById(R.id.keypad_dot);
        if (dotKey != null) {
            dotKey.setText(String.valueOf(CalcConstants.DECIMAL_SEPARATOR));
        }
        applyBackgroundTint();
    }

    private void collectKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectKeys((ViewGroup) child);
            } else if (child instanceof TextView) {
                // Keys never take the focus, so the edit text being typed into keeps it.
                child.setFocusable(false);
                child.setOnClickListener(this);
                keys.add((TextView) child);
            }
        }
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        onKeypadListener = listener;
    }

    /** Paints the keypad behind its keys, the lines between them, in the app's theme colour. */
    public void applyBackgroundTint() {
        setBackgroundColor(AppFormatUtil.getThemeColor(getContext()));
    }

    /** Shows the angle mode ("Deg" or "Rad") on the Deg/Rad key, where the keypad has one. */
    public void setDegRad(String degRad) {
        TextView key = findViewById(R.id.keypad_degrad);
        if (key != null) {
            key.setText(degRad);
        }
    }

    @Override
    public void onClick(View key) {
        if (key.getId() == R.id.keypad_inverse) {
            inverse = !inverse;
            key.setSelected(inverse);
            for (int id : new int[]{R.id.keypad_sin, R.id.keypad_cos, R.id.keypad_tan}) {
                TextView function = findViewById(id);
                String name = function.getText().toString().replace(INVERSE, "");
                function.setText(inverse ? name + INVERSE : name);
            }
            return;
        }
        if (onKeypadListener != null) {
            onKeypadListener.onKeypadClick(key.getId(), ((TextView) key).getText().toString());
        }
    }
}
