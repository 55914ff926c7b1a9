package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;

import app.ui.callbacks.DdayStep2AdListener;

public final class DdayColorPickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ColorPickerDialog owner;

    public DdayColorPickListener(ColorPickerDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                break;
            default:
                // Any non-zero mode applies the picked color: it is stored in dday.textColor,
                // painted on the swatch, and the preview is rebound afterwards so it draws the new
                // color.
                final DdayStep2AdListener listener = owner.listener;
                if (listener != null) {
                    int color = ColorPickerDialog.getColor(owner);
                    // The swatch background has to be a GradientDrawable, otherwise the cast
                    // throws.
                    listener.activity.dday.textColor = color;
                    ((GradientDrawable) listener.activity.colorView.getBackground())
                            .setColor(listener.activity.dday.textColor);

                    listener.activity.previewView.setDday(listener.activity.dday);
                }
        }
    }
}
