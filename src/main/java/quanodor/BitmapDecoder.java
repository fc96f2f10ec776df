/*
 * Decodes an image file off the UI thread, bounded by the screen size, and hands the result to a
 * callback on the UI thread. decodeAsync runs decodeBitmap on the background executor and then
 * deliverResult on the UI executor. deliverResult passes on either a mutable ARGB_8888 copy of the
 * bitmap or null.
 */
package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

public class BitmapDecoder {

    public static void decodeAsync(final Context context,
                                   final String path,
                                   final DecodeCallback callback) {
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return decodeBitmap(context, path);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Void>() {
            @Override
            public Void then(Task<Bitmap> task) throws Exception {
                return deliverResult(callback, task);
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The screen's width and height bound the decode, and any exception yields null instead of
     * faulting the task.
     */
    private static Bitmap decodeBitmap(Context context, String path) throws Exception {
        Bitmap retBitmap = null;
        try {
            Point point = ScreenUtils.getScreenSize(context);
            retBitmap = BitmapDecodeUtils.decodeBitmap(path, point.x, point.y);
        } catch (Exception ex) {
        }
        return retBitmap;
    }

    private static Void deliverResult(DecodeCallback callback, Task<Bitmap> task) throws Exception {
        Bitmap bmp = task.getResult();
        if (bmp != null) {
            // The callback gets a new mutable ARGB_8888 copy, not the decoded bitmap itself.
            callback.onDecodeResult(bmp.copy(Bitmap.Config.ARGB_8888, true));
        } else {
            callback.onDecodeResult(null);
        }
        return null;
    }

    public interface DecodeCallback {
        void onDecodeResult(Bitmap bitmap);
    }
}
