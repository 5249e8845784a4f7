/*
 * Loads an image URI into an ImageView with Glide, center-cropped, showing a placeholder drawable
 * meanwhile; loadImage uses a default missing-image drawable as that placeholder.
 */
package app.activity.sos;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tended.tended.R;

public final class ImageLoader {
    public static void loadImage(ImageView imageView, Uri imageUri) {
        loadImageWithPlaceholder(imageView, imageUri, R.drawable.cardview_missing_image);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, Uri imageUri, int placeholderId) {
        Glide.with(imageView).load(imageUri).placeholder(placeholderId).centerCrop().into(imageView);
    }
}
