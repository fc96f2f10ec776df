package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import com.fennomex.camera.lite.utils.FileUtils2;

/**
 * Saves a bitmap as a new file and answers its path (null when it could not be written):
 * photos go to DCIM/Camera and into the gallery, temporary images to the app's cache.
 * PNG keeps transparency; others are JPEG.
 */
public class ImageSaver {

    private static String ext(boolean png) {
        return png ? ".png" : ".jpg";
    }

    /** A new photo in DCIM/Camera. */
    public static String save(Context context, Bitmap bitmap, boolean png) {
        String path = FileUtils2.createPhotoPath(context, ext(png));
        return BitmapSaver.save(context, bitmap, path, true, 100) ? path : null;
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        return save(context, bitmap, bitmap.hasAlpha());
    }

    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap);
    }

    public static String saveShareImage(Context context, Bitmap bitmap, boolean png) {
        return save(context, bitmap, png);
    }

    public static String saveImage(Context context, Bitmap bitmap, boolean png) {
        return save(context, bitmap, png);
    }

    /** A new file in the app's cache dir. */
    public static String saveToCache(Context context, Bitmap bitmap, boolean png) {
        String path = FileUtils2.createTempFile(context, ext(png));
        return BitmapSaver.save(bitmap, path, 100) ? path : null;
    }

    public static String saveTempBitmap(Context context, Bitmap bitmap, boolean png) {
        return saveToCache(context, bitmap, png);
    }

    public static String saveWithoutWatermark(Context context, Bitmap bitmap, boolean png) {
        return saveToCache(context, bitmap, png);
    }

    public static String saveBitmapNoWaterMark(Context context, Bitmap bitmap) {
        return saveToCache(context, bitmap, bitmap.hasAlpha());
    }
}
