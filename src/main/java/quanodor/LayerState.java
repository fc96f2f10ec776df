/*
 * Snapshot of a sticker layer for history: its matrix, a copy of its element, its layer id, mask
 * details and the listener it belongs to, with an optional child state for a group's mask layer.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

public class LayerState {
    private LayerState() {
    }

    public Matrix matrix;
    public BackgroundLayerElement data;
    public int zOrder;
    public int subIndex;
    public LayerListener key;
    public int frameIndex;

    /**
     * Matrix and element are copied so the copy can change apart from the source; key is shared,
     * and childState is not carried over.
     */
    public LayerState copy() {
        LayerState s = new LayerState();
        s.matrix = new Matrix(matrix);
        s.key = key;
        s.data = data.copy();
        s.subIndex = subIndex;
        s.zOrder = zOrder;
        s.frameIndex = frameIndex;
        return s;
    }

    /**
     * zOrder takes the layer id. frameIndex and subIndex hold the mask mode and layer index only
     * for mask layers and stay 0 otherwise. data stays null when the layer has no target element,
     * and a null layer gives null.
     */
    public static LayerState create(ILayer layer, LayerListener listener) {
        if (layer == null)
            return null;

        LayerState state = new LayerState();
        state.zOrder = layer.getLayerId();

        if (layer instanceof MaskLayer) {
            state.frameIndex = ((MaskLayer) layer).getMaskMode();
            state.subIndex = layer.getLayerIndex();
        }

        state.key = listener;
        state.matrix = new Matrix(layer.getMatrix());
        if (layer.getTarget() != null)
            state.data = layer.getTarget().copy();
        return state;
    }

    // also records the state of the group's mask layer, if any
    public static LayerState createFromSticker(LayerGroup layer, LayerListener listener, StickerLayerManager manager) {
        if (layer == null)
            return null;

        LayerState state = new LayerState();
        state.zOrder = layer.getLayerId();

        MaskLayer childMask = layer.getMaskLayer();
        if (childMask != null) {
            state.childState = LayerState.create(childMask, manager.getItem(childMask).getLayerListener());
        }

        state.key = listener;
        // The group itself always has subIndex 0, and frameIndex keeps its default 0.
        state.subIndex = 0;
        state.matrix = new Matrix(layer.getMatrix());
        if (layer.getTarget() != null)
            state.data = layer.getTarget().copy();

        return state;
    }

    public LayerState childState;


    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Both getters read the captured element, so data must be set.
     */
    public Bitmap getBitmap() {
        return data.getBitmap();
    }

    public Bitmap getPreviewBitmap() {
        return data.getPreviewBitmap();
    }
}
