/*
 * Previews a filter on the canvas image layer while keeping the original. The first applyFilter()
 * captures the canvas bitmap into cachedSource, and every later call filters that same source, so
 * filters do not stack. The original filter just shows the source again; any other filter is
 * rendered offscreen on a background task and shown on the UI thread. restoreSource() puts the
 * source back, and clearResult() keeps what is shown. Both then release the rendered bitmap and
 * forget the source, so the next session captures a fresh one.
 */
package quanodor;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.RecentTextStore;
import com.camera.lite.business.filter.FilterManager;
import com.ellevan.edit.ui.StoryEditCanvasView;

import java.util.concurrent.Callable;

public class FilterApplier {
    Context context;
    public Bitmap cachedSource;
    public Bitmap result;

    private final boolean debugEnabled = false;
    private final String tag = "";

    public FilterApplier(Context context) {
        this.context = context;
    }

    public void restoreSource(StoryEditCanvasView canvas) {
        if (cachedSource != null) {
            canvas.setImageAndFit(cachedSource, true);
        }
        // Runs after the canvas has been given the source again, so the result recycled here is no
        // longer the last bitmap passed to the canvas.
        releaseBitmaps();
    }

    public void clearResult() {
        // Nulling result first keeps releaseBitmaps from recycling the bitmap that was last set on
        // the canvas.
        result = null;
        releaseBitmaps();
    }

    public void applyFilter(StoryEditCanvasView canvas, @NonNull Filter filter, float intensity) {
        if (cachedSource == null) {
            cachedSource = canvas.getCurrentImageLayerBitmap();
        }

        if (cachedSource == null) {
            return;
        }

        if (filter == FilterManager.INSTANCE.getOriginalFilter()) {
            result = null;
            canvas.setImageAndFit(cachedSource, true);
        } else {
            runFilter(filter, intensity, cachedSource, (bitmap) -> {
                result = bitmap;
                canvas.setImageAndFit(bitmap, true);
            });
        }
    }

    private void releaseBitmaps() {
        if (result != null && !result.isRecycled()) {
            result.recycle();
            result = null;
        }
        cachedSource = null;
    }

    private void runFilter(@NonNull final Filter filter,
                           final float intensity,
                           final Bitmap bitmap,
                           final ApplyCallback callback) {
        // The output size equals the source bitmap's size, read on the calling thread before the
        // task starts.
        final int renderW = bitmap.getWidth();
        final int renderH = bitmap.getHeight();
        Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return renderFilter(filter, intensity, renderW, renderH, bitmap);
            }
        }).onSuccess(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) throws Exception {
                // renderFilter reports failures as null, so the callback can receive null.
                if (!task.isCancelled() && !task.isFaulted()) {
                    callback.onApply(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Bitmap renderFilter(@NonNull Filter filter, float intensity, int renderW, int renderH, Bitmap bitmap) throws Exception {
        try {
            // A null instance skips rendering and the method returns null; any exception also ends
            // in null.
            RecentTextStore instance = FilterManager.INSTANCE.createFilterIfReady(context, filter);
            if (instance != null) {
                instance.setIntensity(intensity);
                FilterRenderer2 render = new FilterRenderer2(instance);
                render.setScaleType(FilterRenderer2.ScaleMode.CENTER_CROP);
                OffscreenRenderTarget offscreen = new OffscreenRenderTarget(renderW, renderH);
                offscreen.setRenderer(render);
                render.setImageBitmap(bitmap, false);
                // The frame is read back after the bitmap is set, and then the filter, renderer
                // and offscreen target are torn down before returning.
                Bitmap retBitmap = offscreen.getBitmap();
                instance.destroy();
                render.release();
                offscreen.destroy();
                return retBitmap;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private interface ApplyCallback {
        void onApply(Bitmap bitmap);
    }


}
