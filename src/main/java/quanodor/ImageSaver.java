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

    private final Context context;
    private final String path;
    private final Bitmap bitmap;
    private final int quality;

    /**
     * A camera photo to save as JPEG at the given quality: at path, or as a new photo in
     * DCIM/Camera when path is null.
     */
    public ImageSaver(Context context, String path, Bitmap bitmap, int quality) {
        this.context = context;
        this.path = path;
        this.bitmap = bitmap;
        this.quality = quality;
    }

    /** Writes the photo and registers it in the gallery (MediaSaver); answers its path, null when it could not be written. */
    public String save() {
        String target = path != null ? path : FileUtils2.createPhotoPath(context, ".jpg");
        if (!BitmapSaver.save(bitmap, target, quality)) {
            return null;
        }
        com.fennomex.camera.lite.utils.MediaSaver.saveJpeg(new java.io.File(target), context,
                bitmap.getWidth(), bitmap.getHeight(), 0, false);
        return target;
    }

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
