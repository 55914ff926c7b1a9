// Stand-in for the image cropper library (com.canhub.cropper): no crop screen; see CropImageContract.
package com.canhub.cropper;

import android.net.Uri;

/** The image to crop and how to crop it. */
public class CropImageContractOptions {
    public final Uri uri;
    public final CropImageOptions cropImageOptions;

    public CropImageContractOptions(Uri uri, CropImageOptions cropImageOptions) {
        this.uri = uri;
        this.cropImageOptions = cropImageOptions;
    }
}
