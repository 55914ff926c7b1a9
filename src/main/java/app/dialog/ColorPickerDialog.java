/*
 * Builds an AlertDialog around three SeekBars whose progress values are the red, green and blue
 * channels, with a preview view painted from them. The constructor seeds the bars from
 * initialColor, paints the preview and then registers this object on every bar, so each move
 * recomputes the colour through getColor. OK and Cancel each get a DdayColorPickListener holding
 * this picker. The dialog is only created here, so the caller must show it.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.bellatia.calc.currency.R;

import app.ui.callbacks.DdayStep2AdListener;

/**
 * Picks a colour with red, green and blue sliders under a preview of it. OK hands the colour to
 * DdayColorPickListener mode 1, which applies it to the D-day of the listener's screen; Cancel is
 * mode 0.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

    public final DdayStep2AdListener listener;
    public final AlertDialog dialog;
    public final View previewView;
    public final SeekBar redSeekBar;
    public final SeekBar greenSeekBar;
    public final SeekBar blueSeekBar;

    public ColorPickerDialog(Activity activity, String title, int initialColor, DdayStep2AdListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_color_picker, null);
        previewView = view.findViewById(R.id.color_preview_view);
        redSeekBar = view.findViewById(R.id.color_red_seekbar);
        greenSeekBar = view.findViewById(R.id.color_green_seekbar);
        blueSeekBar = view.findViewById(R.id.color_blue_seekbar);
        // The bars are seeded before any listener is attached, so these calls fire no change
        // callback. That is why the preview is painted explicitly just after.
        redSeekBar.setProgress(Color.red(initialColor));
        greenSeekBar.setProgress(Color.green(initialColor));
        blueSeekBar.setProgress(Color.blue(initialColor));
        previewView.setBackgroundColor(getColor(this));
        for (SeekBar seekBar : new SeekBar[]{redSeekBar, greenSeekBar, blueSeekBar}) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DdayColorPickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, new DdayColorPickListener(this, 0))
                .create();
    }

    public static int getColor(ColorPickerDialog picker) {
        // Color.rgb packs the three progress values with full alpha, each expected in 0 to 255.
        // For example, 255, 128 and 0 give 0xFFFF8000. Any alpha in initialColor is lost.
        return Color.rgb(picker.redSeekBar.getProgress(), picker.greenSeekBar.getProgress(),
                picker.blueSeekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The preview is repainted whatever fromUser is, so changes made in code also show.
        previewView.setBackgroundColor(getColor(this));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
