/*
 * Turns a finished crop into a D-day thumbnail. onActivityResult finds the thumbnail path from the
 * editor's current D-day and passes the cropped content to saveThumbnail, which decodes it, scales
 * it down and writes it as PNG. Only after a successful write does it record the path on the
 * D-day, store the row, drop the loader's cached picture and reload the editor. A failure at any
 * step shows a toast and leaves the stored D-day as it was.
 */
package app.calc.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DdayTable;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.calc.image.ImageLoader;
import app.calc.ui.DdayEditFragment;
import dialog.DialogUtils;

/**
 * Result of an activity a screen started, chosen by mode. Mode 25 (DdayEditFragment): the cropped
 * picture becomes the D-day's thumbnail, scaled down and saved at its thumbnail path.
 */
public final class ResultHandler implements ActivityResultCallback<CropImageView.CropResult> {
    /**
     * Longest side of a saved thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 512;

    public final Object owner;
    public final int mode;

    public ResultHandler(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(CropImageView.CropResult result) {
        // Any other mode ignores the result.
        if (mode != 25) {
            return;
        }
        DdayEditFragment fragment = (DdayEditFragment) owner;
        // With no D-day loaded there is no path, so the check below shows the error toast.
        String path = fragment.dday == null ? null : DialogUtils.getThumbPath(fragment.dday.id);
        // The checks short-circuit, so saveThumbnail runs only for a successful crop that has a
        // path, and nothing is written for a cancelled one.
        if (result == null || !result.isSuccessful() || path == null || !saveThumbnail(fragment, result, path)) {
            Toast.makeText(fragment.appContext, R.string.dday_picture_error, Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.dday.image = path;
        DdayTable.getDdayTable(fragment.appContext).update(fragment.appContext, fragment.dday);
        // The file keeps its path, so the loader's cached copy of the old picture is dropped first.
        ImageLoader.getInstance().invalidate(new File(path));
        fragment.loadDday(fragment.dday.id);
        fragment.ddayChanged = true;
    }

    private static boolean saveThumbnail(DdayEditFragment fragment, CropImageView.CropResult result, String path) {
        try (InputStream in = fragment.appContext.getContentResolver().openInputStream(result.getUriContent())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return false;
            }
            // Only shrinks: 2048x1024 gives 512/2048 = 0.25, so 512x256, while 300x200 gives
            // min(1, 1.71) = 1 and keeps its size.
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Math.max(1, ...) keeps each side at least one pixel, e.g. a 4000x2 strip scales to 2
            // x 0.128 = 0.256, which rounds to 0 and becomes 1.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            try (OutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value has no effect; compress's success becomes
                // the method's result.
                return thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Any failure to open, decode or write reports false, and the caller then shows the
            // toast.
            return false;
        }
    }
}
