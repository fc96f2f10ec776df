/*
 * Shows a bitmap in a GL view sized to fit its container, applies adjustment filters or tone
 * curves to it, and captures the result as a bitmap. setSourceImage must come first: it lays out
 * the view and marks the bitmap as pending. Whichever of applyCurves and setAdjustParams runs
 * first loads the bitmap into the renderer, then hides the sticker overlay 50 ms later on the UI
 * thread. exportBitmap captures the frame, flips it vertically, gives it to the callback and shows
 * the overlay again. releaseGlView nulls the renderer, so later render or export calls on the
 * instance throw NullPointerException.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import bolts.Task;

import com.core.graphics.filter.BrightnessFilter;
import com.core.graphics.filter.ContrastFilter;
import com.core.graphics.filter.SaturationFilter;
import com.core.graphics.filter.SharpnessFilter;
import com.core.graphics.filter.ToneCurveFilter;
import com.core.graphics.filter.VignetteFilter;
import com.core.graphics.filter.WhiteBalanceFilter;

import defPackage.StickerEditView;

import kotlin.Unit;

/**
 * Manages GL-based adjustments (filters, curves) and bitmap export.
 */
public class AdjustRenderer {
    private BrightnessFilter brightnessFilter;
    private ContrastFilter contrastFilter;
    private SharpnessFilter sharpenFilter;
    private SaturationFilter saturationFilter;
    private WhiteBalanceFilter temperatureFilter;
    private GlRenderer renderer;
    private RippleAnimationView glView;
    /**
     * True from setSourceImage until the first applyCurves or setAdjustParams loads the bitmap, so
     * the bitmap is loaded only once per source.
     */
    private boolean pendingRender = false;
    private Bitmap sourceBitmap;
    private FrameLayout container;
    private AdjustParams adjustParams;
    private StickerEditView overlayView;
    private ToneCurveFilter curveFilter;
    private VignetteFilter hueFilter;
    /**
     * Set by applyCurves and cleared by releaseGlView; while it is true, exportBitmap always
     * captures a frame whatever the params are.
     */
    private boolean rendered = false;

    public AdjustRenderer(FrameLayout parent) {
        container = parent;
        renderer = new GlRenderer();
        glView = new RippleAnimationView(parent.getContext());
        glView.setEGLContextClientVersion(2);
        glView.setConfigChooser(8, 8, 8, 8, 16, 8);
        glView.setRenderer(renderer);
        glView.setRenderMode(1);
        glView.setPreserveEGLContextOnPause(true);
    }

    public void setImageSize(Bitmap bitmap, int width, int height) {
        // The bitmap's rectangle is mapped into the width×height area with the DEFAULT fit, and
        // the result sets the view's size, rounded to whole pixels and centred.
        Rect3 screenRect = new Rect3(0, 0, width, height);
        Rect3 bitmapRect = new Rect3(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect3 transformed = bitmapRect.transform(bitmapRect.computeFitMatrix(screenRect, FitConfig.DEFAULT));
        // Clearing the container first leaves the GL view as its only child, even when
        // setImageSize is called again.
        container.removeAllViews();
        container.addView(glView);
        container.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) glView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = Math.round(transformed.getWidth());
        lp.height = Math.round(transformed.getHeight());
        glView.setLayoutParams(lp);
    }

    public void setSourceImage(StickerEditView stickerView, Bitmap bitmap, int width, int height) {
        setImageSize(bitmap, width, height);
        sourceBitmap = bitmap;
        pendingRender = true;
        overlayView = stickerView;
    }

    public void applyCurves(final int channel, final PointF2[] pointFS) {
        this.rendered = true;
        if (pendingRender) {
            pendingRender = false;
            renderer.loadBitmap(sourceBitmap, ExifOrientation.UP,
                    FitConfig.DEFAULT, () -> {
                Task.call(() -> {
                            // The overlay is hidden 50 ms after the bitmap loads, on the UI
                            // thread, because the load callback may arrive on another thread.
                            glView.postDelayed(() -> overlayView.setViewVisibility(View.INVISIBLE), 50);
                            return null;
                        },
                        Task.UI_THREAD_EXECUTOR);
                return null;
            });
        }
        renderer.queueFrame(() -> this.updateCurves(channel, pointFS), 2);
    }

    private void updateCurves(int channel, PointF2[] points) {
        // The curve filter is created once, with identity curves from (0,0) to (255,255), and
        // added to the pipeline; later calls only replace the points of one channel.
        if (curveFilter == null) {
            PointF2[] rgb = new PointF2[]{new PointF2(0f, 0f), new PointF2(255f, 255f)};
            PointF2[] reds = new PointF2[]{new PointF2(0f, 0f), new PointF2(255f, 255f)};
            PointF2[] greens = new PointF2[]{new PointF2(0f, 0f), new PointF2(255f, 255f)};
            curveFilter = new ToneCurveFilter(rgb, reds, greens);
            renderer.getPipeline().addFilter(curveFilter);
        }

        // Channels 0, 1 and 2 set the red, green and blue curves and 3 sets the combined RGB
        // curve; any other channel is ignored.
        switch (channel) {
            case 0:
                curveFilter.setRedPoints(points);
                break;
            case 1:
                curveFilter.setGreenPoints(points);
                break;
            case 2:
                curveFilter.setBluePoints(points);
                break;
            case 3:
                curveFilter.setRgbPoints(points);
                break;
            default:
                break;
        }
    }

    public void setAdjustParams(AdjustParams params) {
        adjustParams = params;
        if (pendingRender) {
            pendingRender = false;
            renderer.loadBitmap(sourceBitmap, ExifOrientation.UP,
                    FitConfig.DEFAULT, () -> {
                Task.call(() -> {
                            glView.postDelayed(() -> overlayView.setViewVisibility(View.INVISIBLE), 50);
                            return null;
                        },
                        Task.UI_THREAD_EXECUTOR);
                return null;
            });
        }
        // Runs on the renderer's queue and rebuilds the pipeline from scratch, adding only filters
        // whose value is not neutral; for example brightness 0.3 with every other value neutral
        // leaves only the brightness filter. Each filter is created the first time it is needed
        // and updated after that.
        renderer.queueTask(() -> {
            AdjustPipeline pipeline = renderer.getPipeline();
            pipeline.getFilters().clear();
            if (adjustParams.brightness != 0) {
                if (brightnessFilter == null) {
                    brightnessFilter = new BrightnessFilter(adjustParams.brightness);
                }
                brightnessFilter.setHighlights(adjustParams.brightness);
                pipeline.addFilter(brightnessFilter);
            }
            if (adjustParams.contrast != 1) {
                if (contrastFilter == null) {
                    contrastFilter = new ContrastFilter(adjustParams.contrast);
                }
                contrastFilter.setContrast(adjustParams.contrast);
                pipeline.addFilter(contrastFilter);
            }
            if (adjustParams.saturation != 0) {
                if (saturationFilter == null) {
                    // Saturation is stored as an offset from 0, so 1 is added: a stored 0.2
                    // becomes 1.2.
                    saturationFilter = new SaturationFilter(1f + adjustParams.saturation);
                }
                saturationFilter.setSaturation(1f + adjustParams.saturation);
                pipeline.addFilter(saturationFilter);
            }
            if (adjustParams.sharpness != 1) {
                if (sharpenFilter == null) {
                    // Sharpness is stored around 1 and passed on as an offset: 1.5 becomes 0.5.
                    sharpenFilter = new SharpnessFilter(adjustParams.sharpness - 1f);
                }
                sharpenFilter.setSharpness(adjustParams.sharpness - 1f);
                pipeline.addFilter(sharpenFilter);
            }
            if (adjustParams.hue != 0) {
                if (hueFilter == null) {
                    hueFilter = new VignetteFilter(0.4f, adjustParams.hue);
                }
                // The hue value sets the alpha of the VignetteFilter; the 0.4 passed when it is
                // first created stays as it is.
                hueFilter.setAlpha(adjustParams.hue);
                pipeline.addFilter(hueFilter);
            }
            if (adjustParams.temperature != 5000.0f) {
                if (temperatureFilter == null) {
                    temperatureFilter = new WhiteBalanceFilter(5000.0f, 0.0f);
                }
                temperatureFilter.setTemperature(adjustParams.temperature);
                pipeline.addFilter(temperatureFilter);
            }
        });
    }

    public void releaseGlView() {
        if (glView != null) {
            glView.setVisibility(View.INVISIBLE);
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
        adjustParams = null;
        renderer = null;
        curveFilter = null;
        rendered = false;
    }

    public void exportBitmap(StickerEditView stickerView, CutoutCallback callback) {
        // A frame is captured when curves were applied, or when params differ from neutral (the
        // params are then cleared). Neutral params call saveBitmap with no callback or bitmap, so
        // the caller gets nothing back, and with no params and no curves nothing happens at all.
        if (rendered) {
            renderer.captureFrame(bitmap ->
                    finishExport(stickerView, callback, bitmap));
        } else if (adjustParams != null) {
            if (adjustParams.isAdjusted()) {
                adjustParams = null;
                renderer.captureFrame(bitmap ->
                        finishExportAfterRender(stickerView, callback, bitmap));
            } else {
                saveBitmap(stickerView, null, null);
            }
        }
    }

    private Unit finishExport(StickerEditView stickerView, CutoutCallback callback, Bitmap bitmap) {
        saveBitmap(stickerView, callback, bitmap);
        return null;
    }

    private Unit finishExportAfterRender(StickerEditView stickerView, CutoutCallback callback, Bitmap bitmap) {
        saveBitmap(stickerView, callback, bitmap);
        return null;
    }

    private Bitmap flipVertically(Bitmap src) {
        Matrix flipMatrix = new Matrix();
        flipMatrix.reset();
        // Scaling by (1, -1) mirrors the bitmap top to bottom while keeping its size.
        flipMatrix.postScale(1f, -1f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), flipMatrix, true);
    }

    private void saveBitmap(StickerEditView stickerView, CutoutCallback callback, Bitmap bitmap) {
        // UI work: the flipped bitmap goes to the callback only if there is one, the overlay is
        // shown again, and the container is emptied and hidden 50 ms later.
        Task.call(() -> {
                    if (callback != null) {
                        Bitmap flipped = flipVertically(bitmap);
                        callback.onBitmapSaveResult(flipped);
                    }
                    stickerView.setViewVisibility(View.VISIBLE);
                    container.postDelayed(() -> {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }, 50);
                    return null;
                },
                Task.UI_THREAD_EXECUTOR);
        // The pipeline's layer is cleared on the render queue after the UI work has been
        // scheduled.
        renderer.queueTask(() -> renderer.getPipeline().setLayer(null));
    }
}
