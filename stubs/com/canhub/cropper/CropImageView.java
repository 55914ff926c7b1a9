// Stand-in for the image cropper library (com.canhub.cropper): no crop screen; see CropImageContract.
package com.canhub.cropper;

import android.net.Uri;

/** Holds the cropper's guideline modes and its result type. */
public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** The cropped image, or the error that stopped the crop. */
    public static class CropResult {
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
