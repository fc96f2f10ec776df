package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import kotlin.Unit;

/**
 * Cuts the person out of a picture for the cutout screen: loadMask segments the picture file
 * (ImageSegmenter, which the screen sets up) and hands back the picture, the mask and whether the
 * segmentation worked, on the main thread; mergeMask keeps the picture where the mask is opaque.
 */
public class ImageMerger {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The segmentation kind; 0 is the person, the one kind the segmenter runs. */
    private final int type;

    public ImageMerger(Context context, int type) {
        this.type = type;
    }

    public interface Callback {
        /** source: the decoded picture (null if it can't be read); mask: null when nothing was found. */
        void onResult(Bitmap source, Bitmap mask, boolean success);
    }

    public void loadMask(boolean isVideo, String path, Callback callback) {
        final Bitmap source = ILayer.loadBitmap(path);
        if (source == null) {
            callback.onResult(null, null, false);
            return;
        }
        ImageSegmenter.INSTANCE.segment(source, (ok, data, mask) -> {
            Runnable deliver = () -> callback.onResult(source, mask, ok);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver.run();
            } else {
                mainHandler.post(deliver);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The picture kept where the mask is opaque. bounds gets the opaque area, grown by padding and
     * kept inside the picture; with crop the result is cut to it. No opaque pixel gives null.
     */
    public Bitmap mergeMask(Bitmap source, Bitmap mask, boolean crop, Rect bounds, boolean smooth, float padding) {
        if (source == null || mask == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint(smooth ? Paint.FILTER_BITMAP_FLAG : 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, w, h), paint);
        int left = w, top = h, right = -1, bottom = -1;
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if ((row[x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            bounds.setEmpty();
            return null;
        }
        int pad = Math.round(padding);
        bounds.set(Math.max(0, left - pad), Math.max(0, top - pad), Math.min(w, right + 1 + pad), Math.min(h, bottom + 1 + pad));
        if (!crop) {
            return out;
        }
        return Bitmap.createBitmap(out, bounds.left, bounds.top, bounds.width(), bounds.height());
    }
}
