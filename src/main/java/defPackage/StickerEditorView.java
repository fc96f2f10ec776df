/*
 * Hosts the photo editing surface: it inflates a layout holding two sticker views, a GL surface
 * and a pen tip, and forwards most calls to whichever sticker view is active. setEditMode chooses
 * the active view, and in edit mode it also builds the StickerLayerHelper that receives filter,
 * effect, opacity, blur and mask changes, routed by the option type. Layer matrices are kept in
 * view coordinates and are shifted or rescaled whenever the fitted image moves, through layout,
 * drag or pinch. Export copies the background bitmap and redraws every layer onto it with Canvas
 * compositing, mapping view coordinates back to image pixels. Adjust sessions create an
 * AdjustRenderer lazily and drop it when they finish.
 */
package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.base.camera.lite.business.view.EffectFactory;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;

import java.util.List;

import quanodor.AdjustParams;
import quanodor.AdjustRenderer;
import quanodor.BackgroundLayerElement;
import quanodor.BlendParams;
import quanodor.CutoutCallback;
import quanodor.EditRendererBean;
import quanodor.EffectBean;
import quanodor.LayerListener;
import quanodor.OnViewDragListener;
import quanodor.PointF2;
import quanodor.RenderEngine.BitmapExportCallback;
import quanodor.ScaleCallback;
import quanodor.ScreenUtils;
import quanodor.SimpleAnimationListener;
import quanodor.StickerLayerManager;

public class StickerEditorView extends FrameLayout {
    /**
     * Sticker view that is active outside edit mode; it is hidden while edit mode is on.
     */
    private StickerView layersEditView;
    private PenTipView penTipView;
    private FrameLayout glViewLayout;
    private StickerEditView stickerView;
    /**
     * Gates every path that touches canvasController or the GL surface. It is false at
     * construction, so the plain sticker view starts as the active one.
     */
    boolean editMode = false;
    /**
     * Created only by updateViewVisibility when edit mode turns on, and replaced with a new helper
     * each time it does. Methods that use it without checking editMode need setEditMode(true) to
     * have run first.
     */
    private StickerLayerHelper canvasController;
    private LayerSurfaceView cutEditTextureView;
    private StickerLayerView layerOperationView;
    /**
     * Non-null only between startAdjust and the end of finishAdjust or finishAdjustWithoutPost,
     * which set it back to null.
     */
    private AdjustRenderer exportHelper;
    private Bitmap backgroundBitmap;
    /**
     * Layer saved by beginLayerEdit or addEffectsSticker so restoreHandingLayer can select it
     * again; it is cleared after that single use.
     */
    private ILayer savedHandingLayer;
    /**
     * Background renderer bean held while preview mode shows a blank bean; it is null when no
     * preview is active.
     */
    private EditRendererBean savedBackgroundBean;
    /**
     * Image translation and scale from the last layout pass. onLayout compares them with the new
     * values to decide whether layers need a shift or a full rebase.
     */
    private int lastImageX = -1, lastImageY = -1;
    private float lastImageScale = 0;
    /**
     * Copy of the image matrix at the last layout; its inverse maps layer matrices out of the old
     * image placement when the scale changes.
     */
    private final Matrix imageMatrixSnapshot = new Matrix();
    /**
     * False until the first layout pass, and reset by a new background bitmap, so that pass
     * records the image position without moving any layer.
     */
    private boolean layoutDone = false;
    /**
     * PorterDuff modes for mask compositing, each created on first use and reused across exports.
     */
    private PorterDuffXfermode srcXfermode, srcInXfermode, dstInXfermode;

    /**
     * Field initializers run before initViews, so editMode is still false here and the plain
     * sticker view is chosen. No scale or drag listener is attached until setEditMode is called.
     */
    public StickerEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public StickerEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The GL texture exists only in edit mode, so outside it this does nothing.
     */
    public void releaseTexture() {
        if (editMode)
        cutEditTextureView.recycleTexture();
    }

    public void setZoomable(boolean z) {
        stickerView.setZoomable(z);
    }

    /**
     * Every call rebuilds the view wiring, and with mode true it also creates a new layer helper
     * and initializes the GL view again.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        updateViewVisibility();
    }

    /**
     * Option type 21100 filters the background (when it is not transparent), the background mask,
     * every layer and each group's mask. Type 21101 filters only the background, and any other
     * type filters just the given layer. A redraw is posted in all three cases.
     */
    public void applyFilterToLayers(ILayer layer, Filter filter, float progress, LayerListener option) {
        if (option == null) return;
        switch (option.type) {
            case 21100: {
                if (!stickerView.getTransparentBackground()) {
                    canvasController.applyFilter(filter, progress);
                    ILayer bgMask = stickerView.getBackgroundLayerMask();
                    if (bgMask != null) {
                        canvasController.applyFilterToLayer(bgMask, filter, progress);
                    }
                }
                List<ILayer> layers = stickerView.getLayersList();
                for (int i = 0; i < layers.size(); i++) {
                    ILayer l = layers.get(i);
                    canvasController.applyFilterToLayer(l, filter, progress);
                    if (l instanceof LayerGroup) {
                        MaskLayer mask = ((LayerGroup) l).getMaskLayer();
                        if (mask != null) {
                            canvasController.applyFilterToLayer(mask, filter, progress);
                        }
                    }
                }
                break;
            }
            case 21101:
                canvasController.applyFilter(filter, progress);
                break;
            default:
                canvasController.applyFilterToLayer(layer, filter, progress);
                break;
        }
        stickerView.postRedraw();
    }

    /**
     * Same fan-out as applyFilterToLayers, but the helper addresses targets by index. Index -1
     * means the background, and the boolean picks the mask of the layer at that index rather than
     * the layer itself. Example: a group at list index 2 with a mask gets calls (2, false) and (2,
     * true). Outside edit mode nothing happens.
     */
    public void applyRendererToLayers(ILayer layer, EffectBean bean, LayerListener option) {
        if (option == null) return;
        if (!editMode) return;
        switch (option.type) {
            case 21100: {
                if (!stickerView.getTransparentBackground()) {
                    canvasController.applyCartoonFilterAt(-1, false, bean);
                    if (stickerView.getBackgroundLayerMask() != null) {
                        canvasController.applyCartoonFilterAt(-1, true, bean);
                    }
                }
                List<ILayer> layers = stickerView.getLayersList();
                for (int i = 0; i < layers.size(); i++) {
                    ILayer l = layers.get(i);
                    canvasController.applyCartoonFilterAt(i, false, bean);
                    if (l instanceof LayerGroup) {
                        MaskLayer mask = ((LayerGroup) l).getMaskLayer();
                        if (mask != null) {
                            canvasController.applyCartoonFilterAt(i, true, bean);
                        }
                    }
                }
                break;
            }
            case 21101: {
                canvasController.applyCartoonFilterAt(-1, false, bean);
                break;
            }
            default: {
                int index = indexOfLayer(layer);
                boolean isMask = layer instanceof MaskLayer;
                canvasController.applyCartoonFilterAt(index, isMask, bean);
                break;
            }
        }
    }

    /**
     * A null item, or a type 0 item whose id has no filter, clears the layer's filter: the helper
     * gets a null filter at full strength. Type 0 ids resolve through FilterManager. Any other
     * type is loaded as an effect and applied by index, with mask layers resolved to their parent
     * group's index.
     */
    private void applyBackgroundFilter(ILayer layer, FilterItem filterItem) {
        if (canvasController == null) return;
        if (filterItem == null) {
            canvasController.applyFilterToLayer(layer, null, 1.0f);
            return;
        }
        if (filterItem.type == 0) {
            Filter filter = FilterManager.INSTANCE.findFilter(filterItem.id);
            if (filter == null) {
                canvasController.applyFilterToLayer(layer, null, 1.0f);
            } else {
                canvasController.applyFilterToLayer(layer, filter, filterItem.progress);
            }
        } else {
            int index = indexOfLayer(layer);
            boolean isMask = layer instanceof MaskLayer;
            EffectBean effectBean = EffectFactory.getEffect(CameraApp.getGlobalContext(), filterItem.id);
            canvasController.applyCartoonFilterAt(index, isMask, effectBean);
        }
    }

    /**
     * Types 21100 and 21101 are ignored. Type 21102 sends the blend settings to the background,
     * and any other type sends them to the current layer.
     */
    public void applyEffect(BlendParams item, LayerListener option) {
        if (!editMode) return;
        switch (option.type) {
            case 21100:
            case 21101:
                break;
            case 21102:
                canvasController.applyOpacityToBackground(item);
                break;
            default:
                canvasController.applyOpacity(item);
                break;
        }
    }

    /**
     * The background mask takes a separate helper call from masks attached to ordinary layers.
     */
    public void applyLayerOrder(MaskLayer mask, int maskType) {
        if (!editMode) return;
        if (mask == stickerView.getBackgroundLayerMask()) {
            canvasController.applyMaskTypeAt(mask, maskType);
        } else {
            canvasController.applyMaskType(mask, maskType);
        }
    }

    /**
     * Only queues the removal with the helper in edit mode; deleteLayer is what takes the layer
     * off the sticker view.
     */
    public void removeLayer(ILayer layer) {
        if (!editMode) return;
        canvasController.pushModifyLayer(layer);
    }

    /** Takes the layer (or a group's mask) off the canvas. */
    public void deleteLayer(ILayer layer) {
        stickerView.removeLayer(layer);
    }

    public void restoreLayer(ILayer layer) {
        if (!editMode) return;
        canvasController.pushAddLayer(layer);
    }

    /**
     * Pushes the layer's current state to the helper; onLayout also calls this for each layer it
     * rebases after a scale change.
     */
    public void hideLayer(ILayer layer) {
        if (!editMode) return;
        canvasController.pushLayerState(layer);
    }

    public MaskLayer addBitmapSticker(Bitmap maskBitmap) {
        return stickerView.addSticker(maskBitmap);
    }

    public MaskLayer addBitmapStickerToGroup(LayerGroup layerGroup, Bitmap maskBitmap) {
        return stickerView.addStickerFromSource(layerGroup, maskBitmap);
    }

    public void setGLBackgroundColor(float[] rgba) {
        if (!editMode) return;
        cutEditTextureView.setGLBackgroundColor(rgba);
    }

    /**
     * Decides which sticker view is active and shows it. The scale, drag and fit settings are
     * applied again on each call, because the other view may never have received them.
     */
    private void updateViewVisibility() {
        if (editMode) {
            layerOperationView.setVisibility(View.VISIBLE);
            layersEditView.setVisibility(View.INVISIBLE);
            canvasController = new StickerLayerHelper(cutEditTextureView, layerOperationView);
            cutEditTextureView.setVisibility(View.VISIBLE);
            cutEditTextureView.init();
            stickerView = layerOperationView;
        } else {
            cutEditTextureView.setVisibility(View.INVISIBLE);
            layerOperationView.setVisibility(View.INVISIBLE);
            layersEditView.setVisibility(View.VISIBLE);
            stickerView = layersEditView;
        }

        stickerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stickerView.setInteractive(true);
        stickerView.setOnScaleChangeListener(this::onScaleChanged);

        // Moves the background mask, the watermark and every layer by the same drag delta so they
        // stay fixed over the image. A drag with zero delta does no work.
        stickerView.setOnViewDragListener(new OnViewDragListener() {
            @Override
            public void onViewDrag(float dx, float dy) {
                if (dx == 0 && dy == 0) return;
                if (stickerView == null) return;
                ILayer bgLayer = stickerView.getBackgroundLayerMask();
                if (bgLayer != null) {
                    stickerView.translateLayer(bgLayer, dx, dy);
                }
                ILayer watermark = stickerView.getWatermarkLayer();
                if (watermark != null) {
                    stickerView.translateLayer(watermark, dx, dy);
                }
                List<ILayer> layers = stickerView.getLayersList();
                if (layers == null) return;
                for (ILayer layer : layers) {
                    stickerView.translateLayer(layer, dx, dy);
                }
                // All layers are moved before the single relayout request.
                stickerView.requestRelayout();
            }

            @Override
            public void onViewDragStart(float startX, float startY) {
            }
        });
    }

    /**
     * Scales the background mask, the watermark and each layer uniformly about the pinch focus,
     * using the same factor as the image. The bounds refresh is posted rather than run at once.
     */
    private void onScaleChanged(float newScale, float focusX, float focusY) {
        if (stickerView == null) return;
        ILayer bgLayer = stickerView.getBackgroundLayerMask();
        if (bgLayer != null) {
            stickerView.transformLayer(bgLayer, newScale, newScale, focusX, focusY);
        }
        ILayer watermark = stickerView.getWatermarkLayer();
        if (watermark != null) {
            stickerView.transformLayer(watermark, newScale, newScale, focusX, focusY);
        }
        List<ILayer> layers = stickerView.getLayersList();
        if (layers == null) return;
        for (ILayer layer : layers) {
            stickerView.transformLayer(layer, newScale, newScale, focusX, focusY);
        }
        refreshImageMatrix();
        stickerView.requestRelayout();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sticker_layout, this);
        layersEditView = findViewById(R.id.layers_edit_view);
        penTipView = findViewById(R.id.penTipView);
        glViewLayout = findViewById(R.id.gl_view_layout);
        layerOperationView = findViewById(R.id.layer_operation);
        cutEditTextureView = findViewById(R.id.cut_edit_texture_gl_surface_view);
        if (editMode) {
            stickerView = layerOperationView;
        } else {
            stickerView = layersEditView;
        }
    }

    /**
     * Precondition: startAdjust has created exportHelper; before that this call has nothing to act
     * on.
     */
    public void setAdjustParams(AdjustParams params) {
        // Requires startAdjust to have run, because exportHelper is only created there.
        exportHelper.setAdjustParams(params);
    }

    public void applyCurves(int index, PointF2[] items) {
        exportHelper.applyCurves(index, items);
    }

    /**
     * A second call keeps the existing renderer and only hands it the current view size and
     * background bitmap again.
     */
    public void startAdjust() {
        if (exportHelper == null) {
            exportHelper = new AdjustRenderer(glViewLayout);
        }
        exportHelper.setSourceImage(stickerView, backgroundBitmap, getWidth(), getHeight());
    }

    /**
     * Three outcomes. With no callback, the sticker view is shown and the GL view is released
     * after 50 ms. When finished, the bitmap is exported to the callback and the renderer
     * reference is dropped. When cancelled, the view is shown and the release runs on the next
     * posted message.
     */
    public void finishAdjust(boolean isFinished, CutoutCallback callback) {
        if (callback == null) {
            stickerView.setViewVisibility(VISIBLE);
            postDelayed(this::cancelAdjustDelayed, 50);
            return;
        }
        if (isFinished) {
            exportHelper.exportBitmap(stickerView, callback);
            exportHelper = null;
        } else {
            stickerView.setViewVisibility(VISIBLE);
            post(this::cancelAdjust);
        }
    }

    /**
     * Null-checked because another finish path may have already cleared exportHelper within the 50
     * ms delay.
     */
    private void cancelAdjustDelayed() {
        if (exportHelper != null) {
            exportHelper.releaseGlView();
        }
        exportHelper = null;
    }

    private void cancelAdjust() {
        exportHelper.releaseGlView();
        exportHelper = null;
    }

    /**
     * Takes the same three paths as finishAdjust, including the 50 ms delayed release when no
     * callback is given.
     */
    public void finishAdjustWithoutPost(boolean isFinished, CutoutCallback callback) {
        if (callback == null) {
            stickerView.setViewVisibility(VISIBLE);
            postDelayed(this::cancelAdjustDelayedAlt, 50);
            return;
        }
        if (isFinished) {
            exportHelper.exportBitmap(stickerView, callback);
            exportHelper = null;
        } else {
            stickerView.setViewVisibility(VISIBLE);
            post(this::cancelAdjustAlt);
        }
    }

    private void cancelAdjustDelayedAlt() {
        if (exportHelper != null) {
            exportHelper.releaseGlView();
        }
        exportHelper = null;
    }

    private void cancelAdjustAlt() {
        exportHelper.releaseGlView();
        exportHelper = null;
    }

    /**
     * Adds the layer scaled to fit a third of the clip rect; see fitLayerToClip.
     */
    public void placeLayer(ILayer layer) {
        fitLayerToClip(layer, false);
    }

    /**
     * Returns true when a saved layer was selected again. Otherwise the selection is cleared and
     * false is returned.
     */
    public boolean restoreHandingLayer() {
        if (savedHandingLayer != null) {
            stickerView.trySelectLayer(savedHandingLayer);
            savedHandingLayer = null;
            return true;
        }
        stickerView.trySelectLayer(null);
        return false;
    }

    /**
     * Saves the selected layer for restoreHandingLayer, skipping layers whose kind is 3, and then
     * clears the selection and the effects layer.
     */
    public void beginLayerEdit() {
        ILayer currentLayer = stickerView.getHandingGroupLayer();
        if (currentLayer != null && currentLayer.layerKind != 3) {
            savedHandingLayer = currentLayer;
        }
        stickerView.clearSelectionAndEffectsLayer();
    }

    public void endLayerEdit() {
        stickerView.finishEditing();
    }

    public void addEffectsSticker(LayerGroup layerGroup) {
        // Remembers the current layer so restoreHandingLayer can reselect it. Layers with
        // kind 3 are never remembered.
        ILayer currentLayer = stickerView.getHandingGroupLayer();
        if (currentLayer != null && currentLayer.layerKind != 3) {
            savedHandingLayer = currentLayer;
        }
        // Scale the group so it covers the clip rect: the larger of the two ratios is used.
        // Example: a 1080x1440 clip and a 540x540 group give max(2.0, 2.67) = 2.67. When the clip
        // width is zero the scale stays 0.
        Rect clipRect = stickerView.getStickerClipRect();
        float targetScale = 0;
        if (clipRect.width() != 0) {
            targetScale = Math.max(clipRect.width() * 1f / layerGroup.getWidth(),
                    clipRect.height() * 1f / layerGroup.getHeight());
        }
        stickerView.addLayer(layerGroup, 1, targetScale);
    }

    public LayerGroup getCurrentEffectsSticker() {
        return stickerView.getCurrentEffectsSticker();
    }

    /**
     * The first layer is added with flag 32 and scale 0. Any later layer is scaled to fit inside a
     * third of the clip rect. Example: a 900x1200 clip and a 300x300 layer give min(1.0, 1.33) =
     * 1.0.
     */
    public void fitLayerToClip(ILayer layer, boolean isFirst) {
        float scaleFactor = 0;
        if (isFirst) {
            stickerView.addLayer(layer, 32, scaleFactor);
        } else {
            Rect clipRect = stickerView.getStickerClipRect();
            if (clipRect.width() != 0) {
                scaleFactor = Math.min(
                        clipRect.width() / 3.0f / layer.getWidth(),
                        clipRect.height() / 3.0f / layer.getHeight()
                );
            }
            stickerView.addLayer(layer, 1, scaleFactor);
        }
    }

    /**
     * Fits the layer inside half the screen width on both sides, capped at 1 so small layers are
     * never enlarged. Example: a 1080 px screen and a 400x800 layer give min(1.35, 0.675) = 0.675.
     * The clip rect is checked only for a non-zero width, and otherwise the scale stays 0.
     */
    public void fitLayerToScreen(ILayer layer) {
        Rect clipRect = stickerView.getStickerClipRect();
        float screenWidth = ScreenUtils.getScreenWidth(getContext());
        float scaleFactor = 0;
        if (clipRect.width() != 0) {
            scaleFactor = Math.min(
                    screenWidth / 2.0f / layer.getWidth(),
                    screenWidth / 2.0f / layer.getHeight()
            );
            if (scaleFactor > 1) {
                scaleFactor = 1f;
            }
        }
        stickerView.addLayer(layer, 1, scaleFactor);
    }

    public void flipLayer(ILayer layer) {
        stickerView.flipLayer(layer);
    }

    public void insertLayerAt(ILayer layer, int index) {
        stickerView.insertLayerAt(layer, index);
    }

    public void setApplyTemplateFlag(boolean flag) {
        stickerView.setApplyTemplateFlag(flag);
    }

    public void cacheBackgroundBitmap() {
        stickerView.cacheBackgroundBitmap();
    }

    public void setBackgroundFilterData(FilterItem item) {
        stickerView.setBackgroundFilterData(item);
    }

    public void setBackgroundBitmap(Bitmap bitmap, boolean transparent) {
        setBackgroundBitmapWithBean(bitmap, null, transparent);
    }

    /**
     * A null bitmap is ignored. The bitmap is kept for export and adjust sessions. A transparent
     * background shows a repeating checker drawable and finishes editing. layoutDone is reset so
     * the next changed layout only records where the new image sits.
     */
    public void setBackgroundBitmapWithBean(Bitmap bitmap, EditRendererBean rendererBean, boolean transparent) {
        if (bitmap == null) return;
        stickerView.setViewVisibility(VISIBLE);
        backgroundBitmap = bitmap;
        BackgroundLayerElement element = stickerView.getBackgroundLayerElement();
        element.rendererBean = rendererBean;
        stickerView.setTransparentBackground(transparent);
        stickerView.setBgImageBitmap(bitmap);
        if (transparent) {
            stickerView.setTransparentBackgroundResId(com.ellevan.edit.R.drawable.common_dark_repeat);
            stickerView.finishEditing();
        }
        layoutDone = false;
        stickerView.requestRelayout();
    }

    /**
     * Scratch storage reused by each onLayout pass so layout allocates nothing.
     */
    final float[] matrixValues = new float[9];
    Matrix tempMatrix = new Matrix();

    /**
     * On a changed layout after the first one, each layer follows the image. If the image scale
     * changed, the layer matrix becomes newImage × oldImage⁻¹ × layer, keeping the layer at the
     * same spot on the picture. Otherwise the layer is shifted by the change in image translation.
     * Unchanged layouts only refresh the stored image state.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && stickerView != null) {
            stickerView.isClipped(left, top, right, bottom);
            stickerView.getImageMatrix().getValues(matrixValues);
            int newX = (int) matrixValues[Matrix.MTRANS_X];
            int newY = (int) matrixValues[Matrix.MTRANS_Y];
            float newScale = matrixValues[Matrix.MSCALE_X];
            stickerView.setStickerBounds(newX, newY, newX, newY);
            List<ILayer> layers = stickerView.getLayersList();
            if (layers != null) {
                // After the first layout, keep the layers aligned with the moved or rescaled image
                if (layoutDone) {
                    for (ILayer layer : layers) {
                        Matrix mtrx = layer.getMatrix();
                        // Example: old image at scale 1 and offset (0,0), new image at scale 2 and
                        // offset (10,10). A layer point at view (5,5) is image point (5,5), which
                        // now maps to view (20,20).
                        if (newScale != lastImageScale) {
                            if (imageMatrixSnapshot != null) {
                                imageMatrixSnapshot.invert(tempMatrix);
                                mtrx.postConcat(tempMatrix);
                                mtrx.postConcat(stickerView.getImageMatrix());
                            }
                            // Rebased layers are pushed to the helper and skip the translation
                            // below, which would otherwise move them twice.
                            hideLayer(layer);
                            continue;
                        }
                        stickerView.translateLayer(layer, (newX - lastImageX), newY - lastImageY);
                    }
                } else layoutDone = true;
            }
            // Stored after the loop, so every layer is compared against the same previous image
            // state.
            lastImageX = newX;
            lastImageY = newY;
            lastImageScale = newScale;
            imageMatrixSnapshot.set(stickerView.getImageMatrix());
            stickerView.postRedraw();
        } else {
            stickerView.getImageMatrix().getValues(matrixValues);
            int newX = (int) matrixValues[Matrix.MTRANS_X];
            int newY = (int) matrixValues[Matrix.MTRANS_Y];
            float newScale = matrixValues[Matrix.MSCALE_X];
            stickerView.setStickerBounds(newX, newY, newX, newY);
            lastImageX = newX;
            lastImageY = newY;
            lastImageScale = newScale;
            imageMatrixSnapshot.set(stickerView.getImageMatrix());
            stickerView.postRedraw();
            layoutDone = true;
        }
    }

    public void setBringToFrontCurrentSticker(ILayer layer) {
        stickerView.setBringToFrontCurrentSticker(layer);
    }

    /**
     * Deferred with post, so the bounds are read from the image matrix after the current message
     * finishes.
     */
    public void refreshImageMatrix() {
        post(this::updateImageMatrixValues);
    }

    private void updateImageMatrixValues() {
        float[] imageMatrixValues = new float[9];
        stickerView.getImageMatrix().getValues(imageMatrixValues);
        // Index 2 and index 5 of the matrix values are the X and Y translation.
        int newX = (int) imageMatrixValues[2];
        int newY = (int) imageMatrixValues[5];
        stickerView.setStickerBounds(newX, newY, newX, newY);
    }

    /**
     * Fallback canvas for export when there is no usable background bitmap.
     */
    private Bitmap getTransparentBackground() {
        return ((BitmapDrawable) (getResources().getDrawable(R.drawable.transparent_bg))).getBitmap();
    }

    public synchronized Bitmap getBitmapWithoutWatermark() {
        return renderBitmap(false);
    }

    /**
     * Synchronized so two exports cannot interleave on the shared xfermode fields. The output has
     * the background bitmap's pixel size, or the drawable's size when that bitmap is missing or
     * recycled. Layers keep matrices in view space, so the image scale is undone about the view
     * centre and then the image offset is subtracted. Layers are drawn from the last index to
     * index 0, so index 0 ends up on top.
     */
    public synchronized Bitmap renderBitmap(boolean includeWatermark) {
        boolean isTransparent = stickerView.getTransparentBackground();
        Bitmap bitmap;
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            bitmap = getTransparentBackground().copy(Bitmap.Config.ARGB_8888, true);
            isTransparent = true;
        } else {
            bitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.setHasAlpha(true);
        }
        Canvas canvas = new Canvas(bitmap);
        // An opaque background is cleared and redrawn so the view's alpha and color filter are
        // applied to the exported pixels as well.
        if (!isTransparent) {
            ColorFilter filter = stickerView.getColorFilter();
            int alphaVal = stickerView.getImageAlphaVal();
            Paint bgPaint = new Paint();
            bgPaint.setAlpha(alphaVal);
            if (filter != null) {
                bgPaint.setColorFilter(filter);
            }
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(backgroundBitmap, 0, 0, bgPaint);
        }
        float[] matrixValues = new float[9];
        Matrix viewMatrix = new Matrix(stickerView.getImageMatrix());
        viewMatrix.getValues(matrixValues);
        // Example: image matrix scale 0.5 and offset (40,100) in a 1080x1920 view. Scaling by 2
        // about (540,960) moves the offset to (-460,-760), so the image origin (40,100) lands on
        // bitmap pixel (0,0) after the later translate by (460,760).
        float inverseScale = 1.0f / matrixValues[Matrix.MSCALE_X];
        int pivotX = getWidth() / 2;
        int pivotY = getHeight() / 2;
        viewMatrix.postScale(inverseScale, inverseScale, pivotX, pivotY);
        viewMatrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        Paint paint = new Paint();
        Matrix tempMatrix = new Matrix();
        // The background mask is drawn before any layer, so every layer sits above it.
        drawMaskLayer(canvas, (MaskLayer) stickerView.getBackgroundLayerMask(), tempMatrix, paint, inverseScale, pivotX, pivotY, translateX, translateY);
        List<ILayer> layers = stickerView.getLayersList();
        for (int i = layers.size() - 1; i >= 0; i--) {
            ILayer layer = layers.get(i);
            drawLayer(canvas, layer, tempMatrix, paint, inverseScale, pivotX, pivotY, translateX, translateY);
        }
        if (includeWatermark) {
            drawWatermark(canvas, tempMatrix, paint, inverseScale, pivotX, pivotY, translateX, translateY);
        }
        return bitmap;
    }

    /**
     * Returns null when there is no watermark or it is hidden. Otherwise it returns a new
     * ARGB_8888 bitmap sized to the watermark bitmap times its matrix scale, divided by the image
     * scale; both sides use the X scale. Example: a 200x80 watermark at matrix scale 1.5 with
     * image scale 0.5 gives 600x240.
     */
    public synchronized Bitmap getWatermarkBitmap() {
        WatermarkLayer watermark = (WatermarkLayer) stickerView.getWatermarkLayer();
        if (watermark == null || watermark.hidden) {
            return null;
        }
        float[] matrixValues = new float[9];
        stickerView.getImageMatrix().getValues(matrixValues);
        float inverseScale = 1.0f / matrixValues[Matrix.MSCALE_X];
        Bitmap bitmap = watermark.getMaskBitmap();
        watermark.getMatrix().getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X] * inverseScale;
        return Bitmap.createBitmap((int) (bitmap.getWidth() * scaleX), (int) (bitmap.getHeight() * scaleX), Bitmap.Config.ARGB_8888);
    }

    /**
     * The blend mode sits on the saveLayer paint, so it decides how the finished offscreen layer
     * merges onto the canvas when it is restored. Inside the layer, the bitmap is drawn plainly
     * with the layer's own alpha and color filter. A group's mask is drawn afterwards as a
     * separate composite. tempMatrix and paint are shared scratch objects, set again on each use.
     */
    private void drawLayer(Canvas canvas, ILayer layer, Matrix tempMatrix, Paint paint, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        if (layer == null) return;
        Bitmap bitmap = layer.getMaskBitmap();
        if (bitmap == null) return;
        BackgroundLayerElement element = layer.getTarget();
        if (element.opacity != null) {
            PorterDuff.Mode blendMode = element.opacity.getBlendMode();
            if (blendMode != null) {
                paint.setXfermode(new PorterDuffXfermode(blendMode));
            } else {
                paint.setXfermode(null);
            }
        } else {
            paint.setXfermode(null);
        }
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        // Full alpha and no filter on the saveLayer paint, so the layer's alpha and filter, set
        // just below, are applied only once.
        paint.setAlpha(255);
        paint.setColorFilter(null);
        int layerIndex = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, saveFlags);
        tempMatrix.set(layer.getMatrix());
        tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        tempMatrix.postTranslate(-translateX, -translateY);
        paint.setColorFilter(layer.getColorFilter());
        paint.setAlpha(layer.getAlpha());
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, tempMatrix, paint);
        canvas.restoreToCount(layerIndex);
        if (layer instanceof LayerGroup) {
            MaskLayer maskLayer = ((LayerGroup) layer).getMaskLayer();
            drawMaskLayer(canvas, maskLayer, tempMatrix, paint, scaleFactor, pivotX, pivotY, translateX, translateY);
        }
    }

    /**
     * Opacity is a percent converted to an 8-bit alpha with integer math: 50 gives 50*255/100 =
     * 127. Blend mode, alpha and color filter stay on the paint for the outer saveLayer in the
     * chosen draw method, so they act on the finished mask composite. Mask mode 0 keeps the mask's
     * own pixels, and any other mode keeps the source pixels.
     */
    private void drawMaskLayer(Canvas canvas, MaskLayer maskLayer, Matrix tempMatrix, Paint paint, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        if (maskLayer == null) return;
        BackgroundLayerElement element = maskLayer.getTarget();
        if (element.opacity != null) {
            PorterDuff.Mode blendMode = element.opacity.getBlendMode();
            if (blendMode != null) {
                paint.setXfermode(new PorterDuffXfermode(blendMode));
            } else {
                paint.setXfermode(null);
            }
            paint.setAlpha(element.opacity.opacity * 255 / 100);
        } else {
            paint.setXfermode(null);
            paint.setAlpha(255);
        }
        paint.setColorFilter(maskLayer.getColorFilter());
        if (maskLayer.getMaskMode() == 0) {
            drawMaskWithSrcIn(canvas, maskLayer, tempMatrix, paint, scaleFactor, pivotX, pivotY, translateX, translateY);
        } else {
            drawMaskWithDstIn(canvas, maskLayer, tempMatrix, paint, scaleFactor, pivotX, pivotY, translateX, translateY);
        }
    }

    /**
     * The outer layer is cleared and filled with the source content. The inner layer, restored
     * with SRC_IN, leaves the mask bitmap's pixels only where that content has alpha. Restoring
     * the outer layer then merges the result with the blend mode, alpha and filter set by
     * drawMaskLayer.
     */
    private void drawMaskWithSrcIn(Canvas canvas, MaskLayer maskLayer, Matrix tempMatrix, Paint paint, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        int layerIndex = canvas.saveLayer(0, 0, width, height, paint, saveFlags);
        // Reset after saveLayer has captured the paint; otherwise the mask alpha and filter would
        // also apply to the drawing inside.
        paint.setAlpha(255);
        paint.setColorFilter(null);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (srcXfermode == null) {
            srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        }
        paint.setXfermode(srcXfermode);
        drawStickerBitmap(canvas, maskLayer, paint, tempMatrix, scaleFactor, pivotX, pivotY, translateX, translateY);
        if (srcInXfermode == null) {
            srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        paint.setXfermode(srcInXfermode);
        int innerLayerIndex = canvas.saveLayer(0, 0, width, height, paint, saveFlags);
        Bitmap maskBitmap = maskLayer.getMaskBitmap();
        tempMatrix.set(maskLayer.getMatrix());
        tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        tempMatrix.postTranslate(-translateX, -translateY);
        paint.setXfermode(null);
        canvas.drawBitmap(maskBitmap, tempMatrix, paint);
        canvas.restoreToCount(innerLayerIndex);
        canvas.restoreToCount(layerIndex);
    }

    /**
     * Same structure as drawMaskWithSrcIn, but the inner layer restores with DST_IN. The source
     * content survives only where the mask bitmap has alpha, and the mask's own colors are
     * dropped.
     */
    private void drawMaskWithDstIn(Canvas canvas, MaskLayer maskLayer, Matrix tempMatrix, Paint paint, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        int layerIndex = canvas.saveLayer(0, 0, width, height, paint, saveFlags);
        paint.setAlpha(255);
        canvas.drawColor(-1, PorterDuff.Mode.CLEAR);
        if (srcXfermode == null) {
            srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        }
        paint.setColorFilter(null);
        paint.setXfermode(srcXfermode);
        drawStickerBitmap(canvas, maskLayer, paint, tempMatrix, scaleFactor, pivotX, pivotY, translateX, translateY);
        if (dstInXfermode == null) {
            dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }
        paint.setXfermode(dstInXfermode);
        int innerLayerIndex = canvas.saveLayer(0, 0, width, height, paint, saveFlags);
        paint.setXfermode(null);
        Bitmap maskBitmap = maskLayer.getMaskBitmap();
        tempMatrix.set(maskLayer.getMatrix());
        tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        tempMatrix.postTranslate(-translateX, -translateY);
        canvas.drawBitmap(maskBitmap, tempMatrix, paint);
        canvas.restoreToCount(innerLayerIndex);
        canvas.restoreToCount(layerIndex);
    }

    /**
     * Draws with the source layer's matrix, preferring the mask's bitmap and using the source
     * layer's bitmap only when the mask has none. Nothing is drawn when there is no source layer
     * or no bitmap is found.
     */
    private void drawStickerBitmap(Canvas canvas, MaskLayer maskLayer, Paint paint, Matrix tempMatrix, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        Bitmap maskBitmap = maskLayer.getMaskBitmap();
        ILayer baseLayer = maskLayer.getSourceLayer();
        if (baseLayer == null) return;
        if (maskBitmap == null) {
            maskBitmap = baseLayer.getMaskBitmap();
        }
        if (maskBitmap == null) return;
        tempMatrix.set(baseLayer.getMatrix());
        tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        tempMatrix.postTranslate(-translateX, -translateY);
        paint.setXfermode(null);
        canvas.drawBitmap(maskBitmap, tempMatrix, paint);
    }

    /**
     * A missing or hidden watermark adds nothing. Otherwise it is drawn last, above every layer,
     * with its own alpha.
     */
    private void drawWatermark(Canvas canvas, Matrix tempMatrix, Paint paint, float scaleFactor, int pivotX, int pivotY, float translateX, float translateY) {
        WatermarkLayer watermark = (WatermarkLayer) stickerView.getWatermarkLayer();
        if (watermark == null || watermark.hidden) return;
        Bitmap bitmap = watermark.getMaskBitmap();
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        paint.setAlpha(255);
        paint.setColorFilter(null);
        int layerIndex = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, saveFlags);
        tempMatrix.set(watermark.getMatrix());
        tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        tempMatrix.postTranslate(-translateX, -translateY);
        paint.setAlpha(watermark.getAlpha());
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, tempMatrix, paint);
        canvas.restoreToCount(layerIndex);
    }

    public void setLockedHandlingLayer(boolean locked) {
        stickerView.setLockedHandlingLayer(locked);
        stickerView.resetBrush();
    }

    public void showPenTip() {
        penTipView.setVisibility(View.VISIBLE);
    }

    /**
     * The tip stays visible through the 300 ms fade and is set to GONE only when the animation
     * ends.
     */
    public void hidePenTip() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                penTipView.setVisibility(View.GONE);
            }
        });
        penTipView.startAnimation(animation);
    }

    public void clearLayers() {
        stickerView.notifyRedo();
    }

    public void setEnableDoubleClickTip(boolean enable) {
        stickerView.setEnableDoubleClickTip(enable);
    }

    public boolean bakeStrokes() {
        return stickerView.bakeStrokes();
    }

    public void setEraserType(int option) {
        stickerView.setEraserType(option);
    }

    public void setPenType(int option) {
        stickerView.setPenType(option);
    }

    public void setPenSize(int size) {
        // Maps the 0–100 slider onto the brush range: 0 gives minSize and 100 gives minSize +
        // sizeRange. The tip indicator gets half the result.
        int scaledSize = BrushStroke.minSize + BrushStroke.sizeRange * size / 100;
        stickerView.setPenSize(scaledSize);
        penTipView.setTipSize(scaledSize / 2);
    }

    public boolean canUndo() {
        return stickerView.canRedoStroke();
    }

    public boolean canRedo() {
        return stickerView.canUndoStroke();
    }

    public boolean redoStroke() {
        return stickerView.redoStroke();
    }

    public boolean undoStroke() {
        return stickerView.undoStroke();
    }

    public void setLayerOperationListener(LayerOperationListener listener) {
        stickerView.setLayerOperationListener(listener);
    }

    public void bringLayerToFront(ILayer layer) {
        stickerView.setBringToFrontCurrentSticker(layer);
    }

    public void refreshLayers() {
        stickerView.postRedraw();
    }

    public void setHandlingLayer(ILayer layer) {
        stickerView.trySelectLayer(layer);
    }

    public StickerEditView getStickerView() {
        return stickerView;
    }

    public LayerGroup getHandingGroupLayer() {
        if (stickerView == null) return null;
        ILayer layer = stickerView.getHandingGroupLayer();
        if (layer instanceof LayerGroup) {
            return (LayerGroup) layer;
        }
        return null;
    }

    public ILayer getHandingLayer() {
        if (stickerView == null) return null;
        return stickerView.getHandingLayer();
    }

    public void setBorder(boolean show) {
        if (stickerView == null) return;
        stickerView.setBorder(show);
    }

    public void setLockedLayersEdit(boolean locked) {
        if (stickerView == null) return;
        stickerView.setLayersLocked(locked);
    }

    public void setDrawMode(int mode) {
        if (stickerView == null) return;
        stickerView.setDrawMode(mode);
    }

    public void setIcons(boolean show) {
        if (stickerView == null) return;
        stickerView.setIcons(show);
    }

    public void setDeleteIconEnable(boolean enabled) {
        if (stickerView == null) return;
        stickerView.setDeleteIconEnable(enabled);
    }

    public void setScaleWithListener(int scaleType, ScaleCallback callback) {
        if (stickerView == null) return;
        stickerView.setScaleWithListener(scaleType, callback);
    }

    /**
     * Falls back to a new empty bean instead of null, unlike the background getter below.
     */
    public EditRendererBean getEditRendererBean() {
        if (stickerView == null) return new EditRendererBean();
        return stickerView.getEditRendererBean();
    }

    public EditRendererBean getBackgroundEditRendererBean() {
        if (stickerView == null) return null;
        return stickerView.getBackgroundEditRendererBean();
    }

    public void setBackgroundEditRendererBean(EditRendererBean bean) {
        if (stickerView == null) return;
        stickerView.setBackgroundEditRendererBean(bean);
    }

    public void setEditRendererBean(EditRendererBean bean) {
        if (stickerView == null) return;
        stickerView.setEditRendererBean(bean);
    }

    public void exitEditMode() {
        stickerView.commitChanges();
    }

    /**
     * Action codes choose an alignment or fit of the layer against the image. Unknown codes are
     * ignored.
     */
    public void applyLayerAction(ILayer layer, int actionType) {
        if (stickerView == null) return;
        switch (actionType) {
            case 22023:
                stickerView.fitLayerWidthToImageBottom(layer);
                break;
            case 22027:
                stickerView.matchLayerScaleToImage(layer);
                break;
            case 22028:
                stickerView.alignLayerLeft(layer);
                break;
            case 22029:
                stickerView.alignLayerTop(layer);
                break;
            case 22030:
                stickerView.alignLayerRight(layer);
                break;
            case 22031:
                stickerView.alignLayerBottom(layer);
                break;
        }
    }

    /**
     * A null layer blurs the background itself. The background mask and ordinary layers go through
     * the same layer call, told apart by the boolean.
     */
    public void applyBlurEffect(ILayer layer, BlurBean blurBean) {
        if (!editMode) return;
        if (layer == null) {
            canvasController.applyBlurBackground(blurBean);
        } else if (layer == stickerView.getBackgroundLayerMask()) {
            canvasController.applyBlurToLayer(layer, blurBean, true);
        } else {
            canvasController.applyBlurToLayer(layer, blurBean, false);
        }
    }

    /**
     * Restores saved state from the manager; type picks the property (1 renderer bean, 2 opacity,
     * 3 filter, 4 blur). Option 21100 covers the background, the background mask, every layer and
     * each group's mask. Option 21101 covers only the background, and 21102 only the background
     * mask. Any other option restores the single layer the manager finds for it, and does nothing
     * if none is found.
     */
    public void applyStickerManagerState(StickerLayerManager manager, LayerListener option, int type) {
        if (manager == null) return;
        switch (option.type) {
            case 21100: {
                restoreBackgroundState(manager, type);
                applyBackgroundState(manager, type);
                List<ILayer> layers = stickerView.getLayersList();
                for (int i = 0; i < layers.size(); i++) {
                    ILayer l = layers.get(i);
                    applyLayerStateAt(manager, l, type);
                    if (l instanceof LayerGroup) {
                        MaskLayer maskLayer = ((LayerGroup) l).getMaskLayer();
                        if (maskLayer != null) {
                            applyLayerStateAt(manager, maskLayer, type);
                        }
                    }
                }
                break;
            }
            case 21101: {
                restoreBackgroundState(manager, type);
                break;
            }
            case 21102: {
                applyBackgroundState(manager, type);
                break;
            }
            default: {
                ILayer layer = manager.findLayerByOption(option);
                if (layer == null) return;
                applyLayerStateAt(manager, layer, type);
                break;
            }
        }
    }

    /**
     * The saved bean is taken only when none is held, so calling preview(true) twice cannot
     * overwrite it with the blank bean. Leaving preview restores whatever was saved, which is null
     * if preview was never entered.
     */
    public void setPreviewMode(boolean preview) {
        if (!editMode) return;
        if (preview) {
            if (savedBackgroundBean == null) {
                savedBackgroundBean = stickerView.getBackgroundEditRendererBean();
            }
            stickerView.setBackgroundEditRendererBean(new EditRendererBean());
        } else {
            stickerView.setBackgroundEditRendererBean(savedBackgroundBean);
            savedBackgroundBean = null;
        }
    }

    /**
     * A mask layer is drawn at its parent group's index and passed to the helper as the mask
     * target; other layers use their own index. Saved values are copied into the layer's target. A
     * missing backup resets the target to null and sends a default bean or default blend to the
     * helper.
     */
    private void applyLayerStateAt(StickerLayerManager manager, ILayer layer, int type) {
        if (!editMode) return;
        BackgroundLayerElement element = manager.getBackupState(layer);
        int colorAdjustIndex = stickerView.indexOfLayer(layer);
        int drawIndex;
        MaskLayer maskOperationLayer;
        if (layer instanceof MaskLayer) {
            maskOperationLayer = (MaskLayer) layer;
            drawIndex = indexOfLayer(layer);
        } else {
            maskOperationLayer = null;
            drawIndex = colorAdjustIndex;
        }
        switch (type) {
            case 1:
                if (element != null && element.rendererBean != null) {
                    layer.getTarget().rendererBean = element.rendererBean.copy();
                    canvasController.applyColorAdjustAt(element.rendererBean, drawIndex, maskOperationLayer);
                } else {
                    layer.getTarget().rendererBean = null;
                    canvasController.applyColorAdjustAt(new EditRendererBean(), drawIndex, maskOperationLayer);
                }
                break;
            case 2:
                if (element != null && element.opacity != null) {
                    layer.getTarget().opacity = element.opacity.copy();
                    canvasController.applyOpacityAt(layer, element.opacity, drawIndex);
                } else {
                    layer.getTarget().opacity = null;
                    canvasController.applyOpacityAt(layer, new BlendParams(), drawIndex);
                }
                break;
            case 3:
                applyBackgroundFilter(layer, element != null ? element.filterItem : null);
                break;
            case 4:
                applyBlurEffect(layer, element != null ? element.blurBean : null);
                break;
        }
    }

    /**
     * Same restore as applyLayerStateAt, applied to the background mask at index -1. It does
     * nothing when there is no background mask.
     */
    private void applyBackgroundState(StickerLayerManager manager, int type) {
        if (!editMode) return;
        ILayer bgLayer = stickerView.getBackgroundLayerMask();
        if (bgLayer != null) {
            BackgroundLayerElement element = manager.getBackupState(bgLayer);
            switch (type) {
                case 1:
                    if (element != null && element.rendererBean != null) {
                        bgLayer.getTarget().rendererBean = element.rendererBean.copy();
                        canvasController.applyColorAdjustToBackground(element.rendererBean);
                    } else {
                        bgLayer.getTarget().rendererBean = null;
                        canvasController.applyColorAdjustToBackground(new EditRendererBean());
                    }
                    break;
                case 2:
                    if (element != null && element.opacity != null) {
                        bgLayer.getTarget().opacity = element.opacity.copy();
                        canvasController.applyOpacityAt(bgLayer, element.opacity, -1);
                    } else {
                        bgLayer.getTarget().opacity = null;
                        canvasController.applyOpacityAt(bgLayer, new BlendParams(), -1);
                    }
                    break;
                case 3:
                    applyBackgroundFilter(bgLayer, element != null ? element.filterItem : null);
                    break;
                case 4:
                    applyBlurEffect(bgLayer, element != null ? element.blurBean : null);
                    break;
            }
        }
    }

    /**
     * Skipped for a transparent background. Type 2 has no case here, because opacity is restored
     * on the background mask instead. A missing filter item clears the filter at strength 1. A
     * missing blur applies a default BlurBean and clears the stored blur.
     */
    private void restoreBackgroundState(StickerLayerManager manager, int type) {
        if (!editMode) return;
        if (stickerView.getTransparentBackground()) {
            return;
        }

        BackgroundLayerElement element = manager.getBackgroundState();
        switch (type) {
            case 1:
                if (element != null && element.rendererBean != null) {
                    stickerView.setBackgroundEditRendererBean(element.rendererBean);
                } else {
                    stickerView.setBackgroundEditRendererBean(new EditRendererBean());
                }
                break;
            case 3:
                if (element != null && element.filterItem != null) {
                    if (element.filterItem.type == 0) {
                        Filter filter = FilterManager.INSTANCE.findFilter(element.filterItem.id);
                        canvasController.applyFilter(filter, element.filterItem.progress);
                    } else {
                        EffectBean stickerBean = EffectFactory.getEffect(CameraApp.getGlobalContext(), element.filterItem.id);
                        canvasController.applyCartoonFilterAt(-1, false, stickerBean);
                    }
                } else {
                    canvasController.applyFilter(null, 1);
                }
                break;
            case 4:
                if (element != null && element.blurBean != null) {
                    canvasController.applyBlurBackground(element.blurBean);
                    // Stores the blur on the background element as well, so a later read of that
                    // element sees the restored blur.
                    getStickerView().getBackgroundLayerElement().blurBean = element.blurBean;
                } else {
                    canvasController.applyBlurBackground(new BlurBean());
                    getStickerView().getBackgroundLayerElement().blurBean = null;
                }
                break;
        }
    }

    public void exportWithCallback(boolean immediate, BitmapExportCallback callback) {
        if (!editMode) return;
        canvasController.applyEffect(immediate, callback);
    }

    /** Hands the callback the whole picture as it is drawn now (with the watermark when asked). */
    public void exportBitmap(boolean includeWatermark, BitmapExportCallback callback) {
        callback.onFinish(renderBitmap(includeWatermark));
    }

    public void exportLayerWithCallback(ILayer layer, BitmapExportCallback callback) {
        if (!editMode) return;
        canvasController.applyEffectToLayer(layer, callback);
    }

    public void notifyEditUpdate() {
        if (!editMode) return;
        canvasController.notifyUpdate();
    }

    /**
     * Returns -1 for null, for layers that are neither groups nor masks, and for masks with no
     * match. A mask resolves to the index of the layer whose id equals the mask's getLayerIndex.
     * Example: a mask with getLayerIndex 7 and layer ids [3, 7, 9] gives 1.
     */
    private int indexOfLayer(ILayer layer) {
        if (layer == null) return -1;
        if (layer instanceof LayerGroup) {
            return stickerView.indexOfLayer(layer);
        }
        if (layer instanceof MaskLayer) {
            List<ILayer> layers = stickerView.getLayersList();
            for (int i = 0; i < layers.size(); i++) {
                ILayer l = layers.get(i);
                if (l.getLayerId() == layer.getLayerIndex()) {
                    return i;
                }
            }
        }
        return -1;
    }
}
