/*
 * The caller sets the colour fields and slider positions before the view is made, because
 * onCreateView reads them to place both sliders and draw the first preview. Each user drag
 * rewrites one colour and redraws the preview. onDismiss compares both colours with their
 * originals, so closing without a change writes nothing and runs no callback. After a save the
 * originals take the new values, so a later dismiss with no further change writes nothing again.
 */
package app.calc.sheet;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ads.DismissCallback;

/**
 * Picks the app's colours: the hue of the theme colour (hue, 0-359) and the opacity of the
 * background colour (transparency, 0-255), previewed the way the screens draw them. Closing the
 * sheet after a change stores both colours and runs actionCallback.
 */
public class ColorPickerSheet extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Run after a changed pair of colours has been stored; it may be null.
     */
    public DismissCallback actionCallback;
    public int themeColor;
    /**
     * Baseline for the change check on dismiss, and the source of saturation and brightness when
     * the hue changes.
     */
    public int originalThemeColor;
    public int backgroundColor;
    public int originalBackgroundColor;
    public int hue;
    public int transparency;

    public SeekBar hueSeekBar;
    public ImageView previewImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_color_picker_sheet, container, false);
        previewImageView = view.findViewById(R.id.color_preview_imageview);
        hueSeekBar = view.findViewById(R.id.hue_seekbar);
        hueSeekBar.setProgress(hue);
        hueSeekBar.setOnSeekBarChangeListener(this);
        SeekBar transparencySeekBar = view.findViewById(R.id.transparency_seekbar);
        transparencySeekBar.setProgress(transparency);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        showPreview();
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user change the colours; progress set from code is ignored.
        if (!fromUser) {
            return;
        }
        // Any other bar is the transparency bar.
        if (seekBar == hueSeekBar) {
            hue = progress;
            // The original colour's saturation and brightness, so a grey still yields a colour.
            float[] hsv = new float[3];
            Color.colorToHSV(originalThemeColor, hsv);
            // The slider's value is used as the hue in degrees. Example: an original grey with
            // saturation 0 and brightness 0.6 at hue 200 becomes saturation 0.5 and brightness
            // 0.6, a mid blue.
            themeColor = Color.HSVToColor(new float[]{hue, Math.max(hsv[1], 0.5f), Math.max(hsv[2], 0.5f)});
        } else {
            transparency = progress;
            // Keeps the background's RGB and replaces only its alpha: 0 is fully transparent and
            // 255 is opaque.
            backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, transparency);
        }
        showPreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void showPreview() {
        // The background is drawn first and the theme colour is multiplied over it, so the preview
        // shows the two together.
        previewImageView.setImageDrawable(new ColorDrawable(backgroundColor));
        previewImageView.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (themeColor == originalThemeColor && backgroundColor == originalBackgroundColor) {
            return;
        }
        // apply writes asynchronously; both keys are written together even if only one colour
        // changed.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putInt("setting_theme_color", themeColor).putInt("setting_bg_color", backgroundColor).apply();
        // The stored colours become the new baseline.
        originalThemeColor = themeColor;
        originalBackgroundColor = backgroundColor;
        if (actionCallback != null) {
            actionCallback.onDismiss();
        }
    }
}
