// Stand-in for the image cropper library (com.canhub.cropper): no crop screen; see CropImageContract.
package com.canhub.cropper;

/** The crop screen's options; only the guidelines setting is asked for. */
public class CropImageOptions {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
}
