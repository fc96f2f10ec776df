/*
 * Defines an image-loading contract: a blocking bitmap load, an asynchronous load that reports
 * through ResultCallback2, and release of requests by tag.
 */
package quanodor;

import android.graphics.Bitmap;

public interface ImageLoader2 {
    Bitmap loadBitmap(ImageRequest source, String path, int gravity, int imageWidth, int imageHeight);

    void loadBitmapAsync(ImageRequest source, String path, ResultCallback2<Bitmap> callback, ImageOptions options, int width, int height, Object tag, int priority);

    void release(Object tag);
}
