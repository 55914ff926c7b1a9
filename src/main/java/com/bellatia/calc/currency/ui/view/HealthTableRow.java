/*
 * Each row pairs a range string with a description string, both given as resource ids.
 * setHighlight switches the row between a coloured, bold look and its plain look. The plain look
 * comes back from the text colours recorded when the row is built.
 */
package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellatia.calc.currency.R;

/** One row of the health screen's BMI or body-fat table; the row of the user's grade is highlighted. */
public class HealthTableRow extends TableRow {

    public final TextView rangeTextView;
    public final TextView descTextView;
    /**
     * Taken from the inflated layout before any highlight, so setHighlight(false) can put the
     * theme's colours back.
     */
    public final ColorStateList textColors;

    public HealthTableRow(Context context) {
        super(context);
        inflate(context, R.layout.layout_health_table_row, this);
        rangeTextView = findViewById(R.id.health_range_textview);
        descTextView = findViewById(R.id.health_desc_textview);
        textColors = rangeTextView.getTextColors();
    }

    public void setData(int rangeStringResId, int descStringResId) {
        rangeTextView.setText(rangeStringResId);
        descTextView.setText(descStringResId);
    }

    public void setHighlight(boolean highlight) {
        // A colour of 0 is fully transparent, which clears the highlight background.
        setBackgroundColor(highlight ? ContextCompat.getColor(getContext(), R.color.health_row_highlight) : 0);
        Typeface typeface = highlight ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        // dark text on the light highlight, the theme's text colour elsewhere
        ColorStateList colors = highlight
                ? ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.keypad_text_dark)) : textColors;
        // Both cells get the same typeface and colours, so the whole row changes together.
        for (TextView textView : new TextView[]{rangeTextView, descTextView}) {
            textView.setTypeface(typeface);
            textView.setTextColor(colors);
        }
    }
}
