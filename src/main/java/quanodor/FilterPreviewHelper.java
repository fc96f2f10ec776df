/*
 * Previews a filter on a background view and then either commits it or reverts it. applyFilter
 * stores the unfiltered bitmap from its first call in backgroundBitmap, renders the filter on a
 * background thread and shows the result, kept in resultBitmap, on the UI thread. Choosing the
 * original filter shows backgroundBitmap again. applyFilterToLayer commits a shown result and
 * pushes a background replacement onto the undo history, while restoreBackground puts the original
 * back. Both then clear the state, so the next applyFilter captures a fresh original.
 */
package quanodor;

import android.graphics.Bitmap;

import bolts.Task;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.camera.lite.business.filter.RecentTextStore;
import com.belsaren.quanodor.free.CameraApp;

import common.BackgroundView;

/**
 * Manages filter preview rendering and application to background layers.
 * Handles async filter rendering off the main thread.
 */
public class FilterPreviewHelper {
    public Bitmap resultBitmap;
    public Bitmap backgroundBitmap;
    private final String tag = "";
    private final boolean locked = false;

    public void restoreBackground(BackgroundView backgroundView) {
        if (backgroundBitmap != null) {
            backgroundView.setBitmap(backgroundBitmap);
        }
        // The filtered result is recycled because the view no longer shows it once the original is
        // restored.
        recycleBitmaps();
    }

    public void applyFilterToLayer(UndoRedoHistory historyManager, BackgroundView backgroundView,
                                   FilterSelection filterSelection) {
        // Nothing is committed unless a filtered result is showing; after choosing the original
        // filter, resultBitmap is null.
        if (resultBitmap != null) {
            backgroundView.commitBitmap();
            BackgroundLayerElement layerElement = backgroundView.createBackgroundElement("");
            layerElement.isCustomized = filterSelection.isCustomized;
            historyManager.pushHistory(HistoryNode.createBackgroundReplacementNode(historyManager, layerElement));
        }
        // resultBitmap is cleared before recycleBitmaps so that the bitmap now committed to the
        // view is not recycled.
        resultBitmap = null;
        recycleBitmaps();
    }

    public void applyFilter(BackgroundView backgroundView, Filter filterInfo, float param) {
        // The original is captured only on the first call, so each new filter is applied to the
        // unfiltered image and filters never stack.
        if (backgroundBitmap == null) {
            backgroundBitmap = backgroundView.getBackgroundBitmap();
        }
        // This is a reference comparison with FilterManager's original filter, which means no
        // filter is applied.
        if (filterInfo == FilterManager.INSTANCE.getOriginalFilter()) {
            resultBitmap = null;
            backgroundView.setBitmap(backgroundBitmap);
        } else {
            applyFilterAsync(filterInfo, param, backgroundBitmap,
                    (bitmap) -> showBitmap(backgroundView, bitmap));
        }
    }

    private void showBitmap(BackgroundView backgroundView, Bitmap bitmap) {
        resultBitmap = bitmap;
        backgroundView.setBitmap(bitmap);
    }

    private void recycleBitmaps() {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        backgroundBitmap = null;
    }

    private void applyFilterAsync(Filter filterInfo, float param, Bitmap bitmap, ApplyCallback callback) {
        // The size is read on the calling thread before the background task starts.
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        Task.callInBackground(() -> renderFilter(filterInfo, param, width, height, bitmap)).onSuccess(
                (task) -> notifyResult(callback, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Gives null when the filter is not ready or when any exception is thrown, because exceptions
     * are caught here.
     */
    private static Bitmap renderFilter(Filter filterInfo, float param, int width, int height, Bitmap bitmap) throws Exception {
        try {
            RecentTextStore glFilter = FilterManager.INSTANCE.createFilterIfReady(CameraApp.getGlobalContext(), filterInfo);
            if (glFilter != null) {
                glFilter.setIntensity(param);
                FilterRenderer2 filterRender = new FilterRenderer2(glFilter);
                filterRender.setScaleType(FilterRenderer2.ScaleMode.CENTER_CROP);
                // The offscreen target has the same size as the source, and CENTER_CROP scales the
                // image into it.
                OffscreenRenderTarget renderTarget = new OffscreenRenderTarget(width, height);
                renderTarget.setRenderer(filterRender);
                filterRender.setImageBitmap(bitmap, false);
                Bitmap result = renderTarget.getBitmap();
                // The GL filter, renderer and target are released only after the bitmap has been
                // read back.
                glFilter.destroy();
                filterRender.release();
                renderTarget.destroy();
                return result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Object notifyResult(ApplyCallback callback, Task task) throws Exception {
        // A cancelled or failed task skips the callback, so the view keeps its current bitmap.
        if (!task.isCancelled() && !task.isFaulted()) {
            callback.onApply((Bitmap) task.getResult());
        }
        return null;
    }

    private interface ApplyCallback {
        void onApply(Bitmap bitmap);
    }
}
