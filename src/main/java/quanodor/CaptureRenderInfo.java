package quanodor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** How a camera shot is rendered before it is shown: mirrored (front camera) and up to two filters. */
public class CaptureRenderInfo {
    private final boolean mirror;
    private final ImageFilter primaryFilter;
    private final ImageFilter secondaryFilter;

    public CaptureRenderInfo(boolean mirror, ImageFilter primaryFilter, ImageFilter secondaryFilter) {
        this.mirror = mirror;
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
    }

    public boolean needsRender() {
        return mirror || primaryFilter != null || secondaryFilter != null;
    }

    public ImageFilter getPrimaryFilter() {
        return primaryFilter;
    }

    public ImageFilter getSecondaryFilter() {
        return secondaryFilter;
    }

    /** The shot decoded, mirrored left to right when asked. */
    public Bitmap decode(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || !mirror) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        bitmap.recycle();
        return mirrored;
    }
}
