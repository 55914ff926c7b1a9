package com.bellatia.libjee.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** The library's check box, as the layouts name it. */
public class JCheckBox extends AppCompatCheckBox {

    public JCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
