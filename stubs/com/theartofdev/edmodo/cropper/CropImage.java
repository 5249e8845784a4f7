// Stand-in for the image cropper library com.theartofdev.edmodo.cropper, which no registry
// serves: only the members the app calls. CropImageActivity lets the user pick an image, crops
// it to the requested aspect ratio and hands back the URI of the cropped JPEG copy.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    /** Request code under which the crop result comes back to the caller. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_QUALITY = "crop_quality";
    static final String EXTRA_RESULT_URI = "crop_result_uri";

    private CropImage() {
    }

    /** Starts a builder for a crop whose source image the user picks. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result carried by the data intent of a finished crop, or null without one. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data != null ? (Uri) data.getParcelableExtra(EXTRA_RESULT_URI) : null;
        return uri != null ? new ActivityResult(uri) : null;
    }

    public static final class ActivityBuilder {
        private int aspectX = 0;
        private int aspectY = 0;
        private int quality = 90;

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int outputCompressQuality) {
            quality = outputCompressQuality;
            return this;
        }

        /** Opens the crop screen; the result is delivered to the fragment's onActivityResult. */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_QUALITY, quality);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** file: URI of the cropped JPEG in the app's cache directory. */
        public Uri getUri() {
            return uri;
        }
    }
}
