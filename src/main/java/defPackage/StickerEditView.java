/*
 * Contract for an editing view that holds sticker layers over a background image. It covers
 * adding, selecting, ordering, aligning, flipping, transforming and removing layers, stroke undo
 * and redo, background settings and a LayerOperationListener. Each default method either does
 * nothing or returns a fixed value, so an implementation overrides only what it supports.
 */
package defPackage;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;

import java.util.List;

import quanodor.BackgroundLayerElement;
import quanodor.EditRendererBean;
import quanodor.OnScaleChangeListener;
import quanodor.OnViewDragListener;
import quanodor.ScaleCallback;

public interface StickerEditView {
    /**
     * The default ignores the flag.
     */
    default void setApplyTemplateFlag(boolean isTemplate) {
    }

    /**
     * The foreground and the background each have their own bean, with a setter and getter below.
     */
    void setEditRendererBean(EditRendererBean editRendererBean);

    void setBackgroundEditRendererBean(EditRendererBean editRendererBean);

    EditRendererBean getEditRendererBean();

    EditRendererBean getBackgroundEditRendererBean();

    void setBackgroundLayerElement(BackgroundLayerElement backgroundLayerElement);

    BackgroundLayerElement getBackgroundLayerElement();

    /**
     * This takes a MaskLayer, while getBackgroundLayerMask hands the mask back only as an ILayer.
     */
    void setBackgroundLayerMask(MaskLayer mask);

    void setBorder(boolean border);

    void setOnScaleChangeListener(OnScaleChangeListener listener);

    void setOnViewDragListener(OnViewDragListener listener);

    void setBackgroundFilterData(FilterItem filterItem);

    ILayer getBackgroundLayerMask();

    default void setScaleType(ImageView.ScaleType scaleType) {
    }

    void resetAll();

    void setScaleWithListener(float scale, ScaleCallback scaleCallback);

    void setBgImageBitmap(Bitmap bitmap);

    void setTransparentBackground(boolean transparentBackground);


    Rect getStickerClipRect();

    /**
     * @param left   sticker area left X
     * @param top    sticker area top Y
     * @param right  sticker area right X
     * @param bottom sticker area bottom Y
     */
    void setStickerBounds(int left, int top, int right, int bottom);

    void scaleSelectedLayer(MotionEvent event);

    void fitLayerWidthToImageBottom(ILayer currentLayer);

    /**
     * translate layer
     *
     * @param currentLayer current selected layer
     * @param distanceX    x translation delta value
     * @param distanceY    y translation delta value
     */
    void translateLayer(ILayer currentLayer, float distanceX, float distanceY);

    /**
     * @param layer                   current selected layer
     * @param deltaX                  translation delta value
     * @param deltaY                  translation delta value
     * @param deltaScaleFactor        pinch scale delta value
     * @param deltaRotationDegrees    rotation delta degree value
     */
    void transformLayer(ILayer layer, float deltaX, float deltaY, float deltaScaleFactor, float deltaRotationDegrees);

    void moveSelectedLayerDown();

    void moveSelectedLayerUp();

    boolean removeLayer(ILayer currentLayer);

    void setDrawBackground(boolean drawBackground);

    /**
     * The default changes nothing and returns this, so chained calls still work.
     */
    default StickerEditView setInteractive(boolean interactive) {
        return this;
    }

    int indexOfLayer(ILayer layer);

    ILayer getMainFlaggedLayer();

    /**
     * This is empty unless overridden, which leaves the default postRedraw with no effect either.
     */
    default void onLayerChanged(ILayer layer) {

    }

    float getScale();

    void finishEditing();

    void matchLayerScaleToImage(ILayer layer);

    boolean isEditing();

    /**
     * redraw the view
     */
    default void postRedraw() {
        // The default goes through onLayerChanged with null. There is no separate callback.
        onLayerChanged(null);
    }

    void alignLayerLeft(ILayer iLayer);

    /**
     * The StickerEditView return type lets calls to this method, setLayersLocked, insertLayerAt,
     * addLayer, appendLayer and addLayerAndSelect be chained.
     */
    StickerEditView setLayerOperationListener(LayerOperationListener listener);

    LayerOperationListener getLayerOperationListener();

    StickerEditView setLayersLocked(boolean locked);

    /**
     * addSticker and addStickerFromSource return a MaskLayer, while addCutoutSticker returns a
     * WatermarkLayer.
     */
    MaskLayer addSticker(Bitmap bitmap);

    MaskLayer addStickerFromSource(LayerGroup currentSticker, Bitmap bitmap);

    WatermarkLayer addCutoutSticker(Bitmap bitmap, boolean isUseForEffects, boolean isUseForTemplate, WatermarkBean watermarkBean, boolean isSticker);

    StickerEditView insertLayerAt(ILayer layer, int position);

    StickerEditView addLayer(ILayer layer, int position, float scale);

    StickerEditView appendLayer(ILayer layer, boolean isEffects);

    void setZoomable(boolean zoomable);

    void onLayerCleared();

    void onDetachLayers();

    /**
     * undoStroke and redoStroke report a boolean, and canUndoStroke and canRedoStroke at the end
     * let a caller check before calling them.
     */
    boolean undoStroke();

    void requestRelayout();

    int getSelectMode();

    void clearSelectionAndEffectsLayer();

    void cacheBackgroundBitmap();

    void commitChanges();

    /**
     * The default leaves any brush state alone.
     */
    default void resetBrush() {
    }

    void setEnableDoubleClickTip(boolean enableDoubleClickTip);

    void setDeleteIconEnable(boolean enableDeleteIconTip);

    void setBringToFrontCurrentSticker(ILayer currentSticker);

    void setIcons(boolean icons);

    void alignLayerTop(ILayer layer);

    StickerEditView addLayerAndSelect(ILayer layer);

    void alignLayerRight(ILayer layer);

    boolean removeSelectedLayer();

    LayerGroup getCurrentEffectsSticker();

    Matrix getImageMatrix();

    void flipLayerBitmap();

    void flipLayer(ILayer layer);

    void alignLayerBottom(ILayer layer);

    void unlockLayer(ILayer layer);

    void notifyRedo();

    void selectEffectsLayer();

    int getStickerCount();

    ILayer getHandingLayer();

    ILayer getHandingGroupLayer();

    ILayer getWatermarkLayer();

    /**
     * The default ignores the pen type, while setPenSize and setEraserType below have no default.
     */
    default void setPenType(int type) {
    }

    void setLockedHandlingLayer(boolean lockedHandlingLayer);

    /**
     * The default ignores the visibility value.
     */
    default void setViewVisibility(int visibility) {
    }

    boolean redoStroke();

    List<ILayer> getLayersList();

    boolean canHandleLayer(ILayer layer);

    boolean getTransparentBackground();

    /**
     * The default ignores the resource id.
     */
    default void setTransparentBackgroundResId(int resId) {
    }

    /**
     * 0xFF is 255, the largest 8-bit alpha, so by default the image counts as fully opaque.
     */
    default int getImageAlphaVal() {
        return 0xFF;
    }

    /**
     * The default has no strokes to bake.
     */
    default boolean bakeStrokes() {
        return false;
    }

    void setPenSize(int size);

    void setEraserType(int type);

    LayerGroup getMainCutoutSticker();

    void setDrawMode(int mode);

    boolean trySelectLayer(ILayer layer);

    /**
     * Null by default, meaning that no color filter is offered.
     */
    default ColorFilter getColorFilter() {
        return null;
    }

    RectF getDisplayRect();

    /**
     * The default does nothing when a touch ends.
     */
    default void onTouchEnd() {
    }

    /**
     * The default reports no rectangle as clipped, whatever its position or size.
     */
    default boolean isClipped(int x, int y, int width, int height) {
        return false;
    }

    boolean canRedoStroke();

    boolean canUndoStroke();
}
