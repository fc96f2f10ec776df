package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import bolts.Continuation;
import bolts.Task;

/**
 * Decodes on a background thread and always reports on the UI thread, passing null when decoding
 * fails.
 */
public class BitmapLoader {
    public static void loadBitmap(final String inputPath, final DecodeCallback decodeCallback) {
        // The decode is given 1080 × 1080 as its size arguments, whatever the screen size.
        Task.call(() -> decodeBitmap(inputPath), Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Void>() {
            @Override
            public Void then(Task<Bitmap> task) throws Exception {
                // decodeBitmap catches its own exceptions, so a failed decode arrives here as a
                // null result.
                Bitmap bitmap = task.getResult();
                if (bitmap != null) {
                    // The callback gets a mutable ARGB_8888 copy it can draw on. Bitmap.copy can
                    // itself return null, for example when allocation fails.
                    decodeCallback.onDecodeResult(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                } else {
                    decodeCallback.onDecodeResult(null);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Any exception from decoding is swallowed and becomes null.
     */
    private static Bitmap decodeBitmap(String inputPath) throws Exception {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapDecodeUtils.decodeBitmap(inputPath, 1080, 1080);
        } catch (Exception e) {
            // a failed decode is reported as a null bitmap
        }
        return bitmap;
    }

    /**
     * Same flow as the path-only overload, but the decode is sized to the screen.
     */
    public static void loadBitmap(Context context, final String inputPath, final DecodeCallback decodeCallback) {
        Task.call(() -> decodeBitmap(context, inputPath), Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Void>() {
            @Override
            public Void then(Task<Bitmap> task) throws Exception {
                Bitmap bitmap = task.getResult();
                if (bitmap != null) {
                    decodeCallback.onDecodeResult(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                } else {
                    decodeCallback.onDecodeResult(null);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static Bitmap decodeBitmap(Context context, String inputPath) throws Exception {
        Bitmap bitmap = null;
        try {
            // The screen size in pixels is used as the decode size, for example 1080 × 2340 on
            // such a display.
            Point point = ScreenUtils.getScreenSize(context);
            bitmap = BitmapDecodeUtils.decodeBitmap(inputPath, point.x, point.y);
        } catch (Exception e) {
            // a failed decode is reported as a null bitmap
        }
        return bitmap;
    }

    /** The widest bitmap the editors export: the screen's width in pixels. */
    public static float getMaxBitmapWidth(Context context) {
        return ScreenUtils.getScreenSize(context).x;
    }

    public interface DecodeCallback {
        void onDecodeResult(Bitmap bitmap);
    }

    /**
     * True on screens too short for a 4:3 preview between the camera's bars (a long-to-short side
     * ratio under 1.5, as on tablets): the camera then uses the square crop.
     */
    public static boolean shouldUseSquareCrop(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide * 2 < shortSide * 3;
    }

    /** Tints the icon with the colour; 0 clears the tint. */
    public static void setTint(android.widget.ImageView view, int tintColor) {
        if (view == null) {
            return;
        }
        if (tintColor == 0) {
            view.clearColorFilter();
        } else {
            view.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }
}
