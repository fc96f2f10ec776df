/*
 * Hosts the cutout editor canvas, which holds three parts: a sticker editor view for the
 * background picture and the layers, a blur mask view for erasing, and a reward prompt with a hand
 * guide animation. Most public methods forward to the sticker editor or its inner sticker view, so
 * this view is mostly a front for them. setEditMode is the one place that turns a mode number into
 * a set of editor switches (draw mode, locks, border, icons, zoom) and mask state. The background
 * picture and whether it counts as empty are kept here as well as in the editor.
 */
package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.camera.lite.business.filter.Filter;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.widget.GuideAnimationLoader;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.store.StoreStatistics;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import java.util.List;

import quanodor.BackgroundLayerElement;
import quanodor.EditRendererBean;
import quanodor.EffectBean;
import quanodor.BlendParams;
import quanodor.LayerListener;
import quanodor.ScaleCallback;
import quanodor.StickerLayerManager;

public class CutoutEditCanvasView extends FrameLayout {
    /**
     * Mode numbers taken by setEditMode. Any other number is stored in editMode but changes
     * nothing else.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FREE_CUN_CUT = 1;
    public static final int MODE_LINE_CUN_CUT = 2;
    public static final int MODE_ERASER = 3;
    public static final int MODE_PAINT_REPAIR = 4;
    public static final int MODE_QUICK_BRUSH = 5;
    public static final int MODE_LAYER_ORDER = 6;
    public static final int MODE_ADD_TEXT = 7;
    public static final int MODE_SELECT_LINE = 8;
    public final String placeholderText = "";
    private final boolean interactionLocked = false;

    /**
     * Last mode passed to setEditMode, with no check that it is one of the constants.
     */
    public int editMode;

    /**
     * Picture last given to applyBitmap or resetBackground. The eraser mode reads its size, so a
     * picture must be set before that mode is entered.
     */
    private Bitmap backgroundBitmap;
    private StickerEditorView stickerLayout;
    private View rewardContainer;
    private View watchVideoView;
    private LottieAnimationView lottieView;

    private BlurMaskView blurMaskView;

    private boolean blurryVisible;

    /**
     * Starts true. applyBitmap sets it to true for a picture and false for a colour background,
     * and resetBackground sets it false. hasBackground returns its inverse.
     */
    private boolean backgroundEmpty = true;

    public CutoutEditCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this view as the root makes the layout's children its own, which the
        // lookups below rely on.
        inflate(context, R.layout.cut_edit_v2_canvas_view, this);
        stickerLayout = (StickerEditorView) findViewById(R.id.sticker_layout);
        blurMaskView = (BlurMaskView) findViewById(R.id.blurMaskView);
        rewardContainer = findViewById(R.id.cl_reward_container);
        watchVideoView = findViewById(R.id.ll_watch_video);
        lottieView = (LottieAnimationView) findViewById(com.ellevan.edit.R.id.lottie_view);

        // The hand guide starts at once. Tapping it stops and hides it. setBlurryVisible later
        // plays it again but does not make it visible again.
        GuideAnimationLoader.playGuide(lottieView, "hand_touch.json");
        lottieView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lottieView.cancelAnimation();
                lottieView.setVisibility(GONE);
            }
        });
    }

    public void setBlurryVisible(boolean visible) {
        // Without the reward container nothing changes, blurryVisible included.
        if (rewardContainer == null) {
            return;
        }
        rewardContainer.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            lottieView.playAnimation();
            // Logs the unlock guide event each time the prompt is shown, even when it was already
            // showing.
            StatisticsEvents.trackDeepEvent("template_unlock_guide", null, "video",
                    null, null, "native", null, "cutout_sub_page");
        } else {
            lottieView.cancelAnimation();
        }
        blurryVisible = visible;
    }

    public boolean getBlurryVisible() {
        return blurryVisible;
    }

    public void setRewardClickListener(OnClickListener listener) {
        // A null listener is ignored, so the old one stays; this method cannot clear it.
        if (watchVideoView != null && listener != null) {
            watchVideoView.setOnClickListener(listener);
        }
    }

    public void enableEditing() {
        stickerLayout.setEditMode(true);
        stickerLayout.setEnableDoubleClickTip(true);
    }

    private Bitmap getTransparentBackground() {
        Drawable background = getResources().getDrawable(R.drawable.transparent_bg);
        // The cast assumes the resource decodes to a BitmapDrawable. Any other drawable type
        // throws ClassCastException.
        return ((BitmapDrawable) background).getBitmap();
    }

    public void resetBackground() {
        // 恢复为透明背景
        backgroundBitmap = getTransparentBackground();
        backgroundEmpty = false;
        stickerLayout.setBackgroundBitmapWithBean(backgroundBitmap, null, true);
        getBackgroundLayerElement().reset();
    }

    public boolean isBackgroundEmpty() {
        return backgroundEmpty;
    }

    public ILayer getSelectedLayer() {
        return stickerLayout.getStickerView().getMainFlaggedLayer();
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapWithFlag(bitmap, false);
    }

    public void setBitmapWithFlag(Bitmap bitmap, boolean isColorBackground) {
        applyBitmap(bitmap, null, isColorBackground);
    }

    public void setBitmapWithRenderer(Bitmap bitmap, EditRendererBean renderer) {
        applyBitmap(bitmap, renderer, false);
    }

    public void applyBitmap(Bitmap bitmap, EditRendererBean renderer, boolean isColorBackground) {
        // A null bitmap is ignored, leaving the earlier picture and flag as they were.
        if (bitmap == null) {
            return;
        }
        backgroundEmpty = !isColorBackground;
        this.backgroundBitmap = bitmap;
        stickerLayout.setBackgroundBitmapWithBean(bitmap, renderer, isColorBackground);
    }

    public void applyBackgroundStyle(EditSnapshot snapshout) {
        if (snapshout == null) {
            return;
        }
        // Blur, adjustments and filter are written straight into the element the sticker view
        // holds, not into a copy. A null snapshot changes nothing.
        BackgroundLayerElement bean = getStickerView().getBackgroundLayerElement();
        bean.blurBean = snapshout.blur;
        bean.rendererBean = snapshout.adjustments;
        bean.filterItem = snapshout.filter;
    }

    public void redoEdit() {
        stickerLayout.cacheBackgroundBitmap();
    }

    public void setBackgroundFilterData(FilterItem filterItem) {
        stickerLayout.setBackgroundFilterData(filterItem);
    }

    public BackgroundLayerElement createBackgroundLayerElement(String coverImagePath) {
        // The id is set on what copy() returns, so the element the sticker view holds keeps its
        // own id.
        BackgroundLayerElement layerElement = stickerLayout.getStickerView().getBackgroundLayerElement().copy();
        layerElement.id = coverImagePath;
        return layerElement;
    }

    public BackgroundLayerElement getBackgroundLayerElement() {
        return stickerLayout.getStickerView().getBackgroundLayerElement();
    }

    public void setBackgroundLayerElement(BackgroundLayerElement layerElement) {
        stickerLayout.getStickerView().setBackgroundLayerElement(layerElement);
    }

    public void addSticker(LayerGroup group) {
        stickerLayout.addEffectsSticker(group);
    }

    /** Puts the layer on the canvas unless it is there already, and redraws. */
    public void addLayer(ILayer layer) {
        StickerEditView view = stickerLayout.getStickerView();
        if (!view.getLayersList().contains(layer)) {
            view.appendLayer(layer, false);
        }
        view.moveSelectedLayerUp();
    }

    /** Puts the layer on the canvas at the index (out of range: at the bottom) unless it is there already, and redraws. */
    public void addLayerAt(ILayer layer, int index) {
        StickerEditView view = stickerLayout.getStickerView();
        if (!view.getLayersList().contains(layer)) {
            view.insertLayerAt(layer, index);
        }
        view.moveSelectedLayerUp();
    }

    public void removeLayer(LayerGroup group) {
        stickerLayout.removeLayer(group);
    }

    public LayerGroup getCurrentEffectsSticker() {
        return stickerLayout.getCurrentEffectsSticker();
    }

    public void undoEdit() {
        // StickerView's step back over the last applied stroke.
        stickerLayout.getStickerView().undoStroke();
    }

    public boolean removeHandlingLayer() {
        return stickerLayout.restoreHandingLayer();
    }

    public void saveHandingLayer() {
        stickerLayout.beginLayerEdit();
    }

    public void showLayer(LayerGroup group, boolean show) {
        stickerLayout.fitLayerToClip(group, show);
    }

    public void bringLayerToFront(LayerGroup group) {
        stickerLayout.bringLayerToFront(group);
    }

    public void moveLayer(LayerGroup group, int index) {
        stickerLayout.insertLayerAt(group, index);
    }

    public void invalidateStickerView() {
        stickerLayout.getStickerView().moveSelectedLayerUp();
    }

    public void removeAllLayers() {
        stickerLayout.getStickerView().moveSelectedLayerDown();
    }

    public void setOnStickerOperationListener(LayerOperationListener l) {
        stickerLayout.setLayerOperationListener(l);
    }

    public void deleteLayer(ILayer layer) {
        stickerLayout.deleteLayer(layer);
        // After the layer leaves the editor, its target's id is dropped from the store statistics.
        // Type 0 goes to the sticker list, type 2 to the status text list and type 1 to the asset
        // list. A null target or any other type records nothing.
        BackgroundLayerElement element = layer.getTarget();
        if (element == null) {
            return;
        }
        if (element.type == 0) {
            StoreStatistics.removeStickerId(element.id);
        } else if (element.type == 2) {
            StoreStatistics.removeStatusTextId(element.id);
        } else if (element.type == 1) {
            StoreStatistics.removeAssetId(element.id);
        }
    }

    public void refreshLayers() {
        stickerLayout.refreshLayers();
    }

    public void setEditMode(int mode) {
        // editMode is stored before the switch, so an unknown number is kept even though no switch
        // changes.
        editMode = mode;
        switch (mode) {
            case MODE_NORMAL:
                // Each case sets only the switches it names, and a switch it leaves out keeps its
                // earlier value. For example, setLockedLayersEdit is set false only here and true
                // only in MODE_SELECT_LINE. Leaving select-line for any mode other than
                // MODE_NORMAL therefore keeps layer editing locked. Zoom is set only in normal,
                // free cut, line cut and select-line.
                stickerLayout.setDrawMode(0);
                stickerLayout.setLockedHandlingLayer(false);
                stickerLayout.setLockedLayersEdit(false);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                stickerLayout.setDeleteIconEnable(true);
                blurMaskView.setVisibility(View.GONE);
                stickerLayout.setZoomable(true);
                blurMaskView.clearMask();
                break;
            case MODE_FREE_CUN_CUT:
                stickerLayout.setDrawMode(0);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                stickerLayout.setDeleteIconEnable(true);
                blurMaskView.setVisibility(View.GONE);
                stickerLayout.setZoomable(true);
                blurMaskView.clearMask();
                break;
            case MODE_LINE_CUN_CUT:
                stickerLayout.setDrawMode(0);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                // Line cut hides the icons and turns zoom off, while free cut keeps both on.
                stickerLayout.setIcons(false);
                blurMaskView.setVisibility(View.GONE);
                stickerLayout.setZoomable(false);
                blurMaskView.clearMask();
                break;
            case MODE_ERASER:
                stickerLayout.setDrawMode(0);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(false);
                // Unlike every other listed mode, the mask is shown here and its strokes are not
                // cleared.
                blurMaskView.setVisibility(View.VISIBLE);
                // Height over width of the background; for example, 1080 x 1920 gives 1.78.
                // backgroundBitmap must be set before entering this mode, or this line throws
                // NullPointerException.
                float ratio = backgroundBitmap.getHeight() * 1.0f / backgroundBitmap.getWidth();
                // The ratio is handed over in a message posted to the mask view, so it is applied
                // on a later pass of the UI thread's queue, after this call returns.
                blurMaskView.post(new Runnable() {
                    @Override
                    public void run() {
                        setBlurMaskRatio(ratio);
                    }
                });
                break;
            case MODE_PAINT_REPAIR:
                // Draw mode 1 is used only by paint repair and 2 only by quick brush; every other
                // mode uses 0.
                stickerLayout.setDrawMode(1);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                stickerLayout.setDeleteIconEnable(true);
                blurMaskView.setVisibility(View.GONE);
                blurMaskView.clearMask();
                break;
            case MODE_QUICK_BRUSH:
                stickerLayout.setDrawMode(2);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                blurMaskView.setVisibility(View.GONE);
                blurMaskView.clearMask();
                break;
            case MODE_LAYER_ORDER:
                stickerLayout.setDrawMode(0);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                stickerLayout.setDeleteIconEnable(false);
                blurMaskView.setVisibility(View.GONE);
                blurMaskView.clearMask();
                break;
            case MODE_ADD_TEXT:
                stickerLayout.setDrawMode(0);
                // Like MODE_NORMAL, adding text leaves the handling layer unlocked, but here the
                // delete icon is off.
                stickerLayout.setLockedHandlingLayer(false);
                stickerLayout.setBorder(true);
                stickerLayout.setIcons(true);
                stickerLayout.setDeleteIconEnable(false);
                blurMaskView.setVisibility(View.GONE);
                blurMaskView.clearMask();
                break;
            case MODE_SELECT_LINE:
                stickerLayout.setDrawMode(0);
                // Select-line locks both layer editing and the handling layer, hides border, icons
                // and delete icon, and turns zoom off.
                stickerLayout.setLockedLayersEdit(true);
                stickerLayout.setLockedHandlingLayer(true);
                stickerLayout.setBorder(false);
                stickerLayout.setIcons(false);
                stickerLayout.setDeleteIconEnable(false);
                blurMaskView.setVisibility(View.GONE);
                stickerLayout.setZoomable(false);
                blurMaskView.clearMask();
                break;
            default:
                break;
        }
    }

    private void setBlurMaskRatio(float ratio) {
        blurMaskView.setRatio(ratio);
    }

    public void setBlurType(int blurType) {
        blurMaskView.setBlurType(blurType);
    }

    public void setBlurMaskLevel(int level, boolean isRecovery) {
        blurMaskView.setLevel(level, isRecovery);
    }

    public BlurMaskView getBlurMaskView() {
        return blurMaskView;
    }

    public void setOnMoveListener(BlurMaskView.OnMoveListener l) {
        blurMaskView.setOnMoveListener(l);
    }

    public void setIcons(boolean visible) {
        if (stickerLayout != null) {
            stickerLayout.setIcons(visible);
        }
    }

    public void setHandlingLocked(boolean locked, ScaleCallback callback) {
        // Unlocking also scales back to 1 and reports through the callback. Locking leaves the
        // scale as it is.
        stickerLayout.setLockedHandlingLayer(locked);
        if (!locked) {
            stickerLayout.setScaleWithListener(1, callback);
        }
    }

    public void setZoomable(boolean zoomable) {
        stickerLayout.setZoomable(zoomable);
    }

    public void setStickerMode(ScaleCallback callback) {
        stickerLayout.setScaleWithListener(1, callback);
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public LayerGroup getHandingGroupLayer() {
        if (stickerLayout != null) {
            return stickerLayout.getHandingGroupLayer();
        }
        return null;
    }

    public ILayer getHandingLayer() {
        if (stickerLayout != null) {
            return stickerLayout.getHandingLayer();
        }
        return null;
    }

    public boolean isTextSelectMode() {
        // Select mode 2 of the sticker view is read as text select mode. Returns false when there
        // is no sticker editor.
        return stickerLayout != null && stickerLayout.getStickerView().getSelectMode() == 2;
    }

    public void setBorder(boolean border) {
        if (stickerLayout != null) {
            stickerLayout.setBorder(border);
        }

        // The background colour is set even when there is no sticker editor: transparent with the
        // border on, and the canvas colour with it off.
        if (border) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(getResources().getColor(R.color.cut_ui_canvas_bg_color));
        }
    }

    public void resetAll() {
        stickerLayout.getStickerView().resetAll();
    }

    public StickerEditorView getStickerLayout() {
        return stickerLayout;
    }

    public StickerEditView getStickerView() {
        return stickerLayout == null ? null : stickerLayout.getStickerView();
    }

    public Matrix getImageMatrix() {
        return getStickerLayout().getStickerView().getImageMatrix();
    }

    public List<ILayer> getLayersList() {
        return stickerLayout.getStickerView().getLayersList();
    }

    public LayerGroup getMainCutoutSticker() {
        return stickerLayout.getStickerView().getMainCutoutSticker();
    }

    public EditRendererBean getEditRendererBean() {
        if (stickerLayout == null) {
            // Without the editor a new default bean comes back, whereas
            // getBackgroundEditRendererBean returns null in that case.
            return new EditRendererBean();
        }
        return stickerLayout.getEditRendererBean();
    }

    public EditRendererBean getBackgroundEditRendererBean() {
        if (stickerLayout == null) {
            return null;
        }
        EditRendererBean bean = stickerLayout.getBackgroundEditRendererBean();
        if (bean == null) {
            return null;
        }
        // Returns a copy, so changes the caller makes do not reach the editor's bean.
        return bean.copy();
    }

    public void setEditRendererBean(EditRendererBean bean) {
        if (stickerLayout == null) {
            return;
        }
        stickerLayout.setEditRendererBean(bean);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void clearEdits() {
        // The mode goes back to normal before the layers are cleared, and the eraser type is set
        // back to 0.
        setEditMode(MODE_NORMAL);
        stickerLayout.clearLayers();
        stickerLayout.setEraserType(0);
    }

    public void setEnableDoubleClickTip(boolean enable) {
        stickerLayout.setEnableDoubleClickTip(enable);
    }

    public boolean exitEditMode() {
        // Strokes are baked before the mode is reset, and the caller gets the result of baking.
        boolean hasRecover = stickerLayout.bakeStrokes();
        setEditMode(MODE_NORMAL);
        stickerLayout.setEraserType(0);
        return hasRecover;
    }

    public void setEraserType(int eraserType) {
        stickerLayout.setEraserType(eraserType);
    }

    public void setPenType(int penType) {
        stickerLayout.setPenType(penType);
    }

    public void setPenSize(int size) {
        stickerLayout.setPenSize(size);
    }

    public void showPenTip() {
        stickerLayout.showPenTip();
    }

    public void hidePenTip() {
        stickerLayout.hidePenTip();
    }

    public boolean canUndo() {
        return stickerLayout.canUndo();
    }

    public boolean canRedo() {
        return stickerLayout.canRedo();
    }

    public boolean isLockedHandling() {
        return stickerLayout.redoStroke();
    }

    public boolean isPreviewing() {
        return stickerLayout.undoStroke();
    }

    public void applyFilterToLayers(ILayer layer, Filter filter, float degree, LayerListener listener) {
        stickerLayout.applyFilterToLayers(layer, filter, degree, listener);
    }

    /** Draws the picked filter at its strength on the layers the entry stands for. */
    public void applyAdjustment(quanodor.Adjustment adjustment, LayerListener listener) {
        // An id with no matching filter is ignored. The filter goes to the layer currently
        // handled, which can be null.
        Filter filter = com.camera.lite.business.filter.FilterManager.INSTANCE.findFilter(adjustment.id);
        if (filter != null) {
            applyFilterToLayers(getHandingLayer(), filter, adjustment.toFilter().progress, listener);
        }
    }

    public void applyRendererToLayers(ILayer layer, EffectBean bean, LayerListener listener) {
        stickerLayout.applyRendererToLayers(layer, bean, listener);
    }

    public void applyEffect(BlendParams bean, LayerListener listener) {
        stickerLayout.applyEffect(bean, listener);
    }

    public void applyLayerOrder(final MaskLayer maskLayer, int type) {
        stickerLayout.applyLayerOrder(maskLayer, type);
    }

    public void removeLayer(ILayer mCopyLayer) {
        stickerLayout.removeLayer(mCopyLayer);
    }

    public void restoreLayer(ILayer iLayer) {
        stickerLayout.restoreLayer(iLayer);
    }

    public void applyLayerManager(StickerLayerManager manager, LayerListener listener, int type) {
        stickerLayout.applyStickerManagerState(manager, listener, type);
    }

    /**
     * Counts layers whose target has type 1 and returns the count as text; for example, targets of
     * type 1, 0 and 1 give "2". A layer with no target is not counted. Returns null without the
     * editor.
     */
    public String getCutoutLayerCount() {
        if (stickerLayout == null) {
            return null;
        }
        List<ILayer> layers = stickerLayout.getStickerView().getLayersList();
        int selectCutoutLayers = 0;
        for (ILayer layer : layers) {
            if (layer.getTarget() != null && layer.getTarget().type == 1) {
                ++selectCutoutLayers;
            }
        }

        return String.valueOf(selectCutoutLayers);
    }

    public void releaseTexture() {
        stickerLayout.releaseTexture();
    }

    /** Puts the layer on the canvas; centred in the clip when asked. */
    public void insertLayer(LayerGroup group, boolean center) {
        // Fitting to the clip puts the layer on the canvas itself.
        if (center) {
            stickerLayout.fitLayerToClip(group, true);
        } else {
            addLayer(group);
        }
    }

    /** Fits the background picture to the view again. */
    public void fitBackground() {
        stickerLayout.refreshImageMatrix();
    }

    public void updateLayer(ILayer layer) {
        invalidateStickerView();
    }

    /** Stops the layers' animations while a sub page covers the canvas, and starts them again. */
    public void pauseStickerView() {
        getStickerView().clearSelectionAndEffectsLayer();
    }

    public void resumeStickerView() {
        // The background bitmap is cached again before the sticker view is refreshed.
        getStickerView().cacheBackgroundBitmap();
        invalidateStickerView();
    }

    /** The layer the background mask is drawn in, or null. */
    public ILayer getBackgroundLayer() {
        return getStickerView().getBackgroundLayerMask();
    }

    public void resetSelection() {
        getStickerView().postRedraw();
    }

    /** Back to the fitted scale; then runs the action. */
    public void resetScale(Runnable after) {
        stickerLayout.refreshImageMatrix();
        if (after != null) {
            // Posted, so the action runs on the UI thread's queue after this call returns.
            post(after);
        }
    }

    public void showBlurMask(int type, boolean isRecovery) {
        // Only the blur type and the mask's visibility change; the level stays as setBlurMaskLevel
        // last set it.
        setBlurType(type);
        blurMaskView.setVisibility(VISIBLE);
    }

    /** Leaves the erase mode (its strokes stay on the layer); then runs the action. */
    public void finishErase(boolean keepMode, Runnable after) {
        // With keepMode the current mode stays; the action is posted either way.
        if (!keepMode) {
            setEditMode(MODE_NORMAL);
        }
        if (after != null) {
            post(after);
        }
    }

    /** Puts the layer being erased back as it was before the erase. */
    public void revertErase() {
        stickerLayout.restoreHandingLayer();
    }

    public void enterEffectsMode() {
        // Effects editing reuses the layer-order switches.
        setEditMode(MODE_LAYER_ORDER);
    }

    public void removeEffectsSticker() {
        LayerGroup group = getCurrentEffectsSticker();
        // Removes only when the editor has a current effects sticker.
        if (group != null) {
            removeLayer(group);
        }
    }

    public void flipHandingLayer() {
        ILayer layer = getHandingLayer();
        // Does nothing when no layer is handled.
        if (layer != null) {
            stickerLayout.flipLayer(layer);
        }
    }

    /** The background picture, with how it is scaled kept on the background element. */
    public void setBackgroundBitmap(Bitmap bitmap, int scaleMode) {
        // setBitmap counts the bitmap as a picture rather than a colour, so backgroundEmpty
        // becomes true. The scale mode is written on the live background element, even when the
        // bitmap is null and ignored.
        setBitmap(bitmap);
        getBackgroundLayerElement().scaleMode = scaleMode;
    }

    public boolean hasBackground() {
        return !isBackgroundEmpty();
    }
}
