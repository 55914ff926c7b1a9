/*
 * Lays out its own inflated content in one horizontal row, centred vertically. Callers fill the
 * card with setText and mark it with setChecked. The card only sets its own radio button, so
 * whoever holds several cards keeps just one checked.
 */
package com.bellatia.calc.currency.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellatia.calc.currency.R;

/** A purchase option card: a radio button that shows whether it is chosen, its title and its price. */
public class SubsItemSelectableView extends LinearLayout {

    public final RadioButton radioButton;
    public final TextView titleTextView;
    public final TextView priceTextView;

    public SubsItemSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_subs_item_selectable, this);
        radioButton = findViewById(R.id.subs_item_radiobutton);
        titleTextView = findViewById(R.id.subs_item_title_textview);
        priceTextView = findViewById(R.id.subs_item_price_textview);
    }

    public void setText(String title, String price) {
        titleTextView.setText(title);
        priceTextView.setText(price);
    }

    /**
     * Unchecking the other cards is left to the caller.
     */
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }
}
