// Stand-in for the image cropper library (com.canhub.cropper): there is no crop screen, and the
// result is the picked image unchanged.
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/** Crops the given image: here the result is the image as given, delivered without a screen. */
public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    @Override
    public SynchronousResult<CropImageView.CropResult> getSynchronousResult(Context context, CropImageContractOptions input) {
        Exception error = input.uri == null ? new IllegalArgumentException("no image") : null;
        return new SynchronousResult<>(new CropImageView.CropResult(input.uri, error));
    }

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        return new Intent(Intent.ACTION_VIEW, input.uri);
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        return new CropImageView.CropResult(intent == null ? null : intent.getData(),
                resultCode == -1 && intent != null ? null : new IllegalStateException("cancelled"));
    }
}
