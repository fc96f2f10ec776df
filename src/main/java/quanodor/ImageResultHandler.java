package quanodor;

import android.graphics.Bitmap;

/**
 * Takes a picture the cutout editor was asked to pick for another screen (option type 5): the
 * decoded bitmap when there is one, and its file.
 */
public interface ImageResultHandler {
    void onImageSelected(Bitmap bitmap, String path);
}
