package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellatia.calc.currency.R;

/**
 * Edits "my currency": the text shown before an amount (e.g. "$") and after it (e.g. "원"). The view
 * carries the id currency_format_view, so a dialog's button listener can find it and read
 * getCurrencyFormat().
 */
public class CurrencyFormatView extends LinearLayout {

    public final EditText prefixEditText;
    public final EditText suffixEditText;

    public CurrencyFormatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setId(R.id.currency_format_view);
        int padding = getResources().getDimensionPixelSize(R.dimen.keypad_row_padding);
        setPadding(padding * 2, padding, padding * 2, padding);
        inflate(context, R.layout.layout_currency_format, this);
        prefixEditText = findViewById(R.id.currency_prefix_edittext);
        suffixEditText = findViewById(R.id.currency_suffix_edittext);
    }

    public void setCurrencyFormat(String prefix, String suffix) {
        prefixEditText.setText(prefix.trim());
        suffixEditText.setText(suffix.trim());
    }

    /** The prefix and the suffix as typed. */
    public String[] getCurrencyFormat() {
        return new String[]{prefixEditText.getText().toString().trim(), suffixEditText.getText().toString().trim()};
    }
}
