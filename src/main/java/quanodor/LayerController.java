/*
 * Applies, restores and records sticker-layer edits on a cutout canvas. init must be called first:
 * it stores the canvas and layer manager and notes whether the background was empty, which gates
 * color transfer. Listener type 21100 or 21101 addresses every sticker layer in the manager, and
 * other types address the single layer found for the listener. Preview methods write filter,
 * enhance or blend values into the layers' elements and redraw. Record and save methods turn the
 * result into HistoryNodes pushed onto an UndoRedoHistory, and most paths end with releaseStates
 * to drop the manager's backup states.
 */
package quanodor;

import android.graphics.Bitmap;

import bolts.Task;

import com.belsaren.quanodor.free.utils.CVNativeUtil;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;

import defPackage.CutoutEditCanvasView;

import java.util.List;
import java.util.Map;

public class LayerController {

    private CutoutEditCanvasView canvasView;
    /**
     * True when the background was empty at init; applyColorTransfer does nothing otherwise.
     */
    private boolean isCutoutStyle;
    private StickerLayerManager layerManager;

    public void init(CutoutEditCanvasView canvasView, StickerLayerManager manager) {
        this.canvasView = canvasView;
        isCutoutStyle = canvasView.isBackgroundEmpty();
        layerManager = manager;
    }

    /**
     * Undoes a preview from the manager's backup states. For all layers, isBrush restores only the
     * blend and otherwise only the filter. The single-layer path restores both, plus a group's
     * bitmap when isBrush is set. Layers without a backup are skipped. Non-brush calls then hand
     * the manager to the canvas with value 2. Backups are released on every path except a null
     * listener.
     */
    public void applyLayerValues(LayerListener listener, boolean isBrush) {
        if (listener == null)
            return;

        // 21100 and 21101 act on all sticker layers, the other types on a single layer
        switch (listener.type) {
            case 21100:
            case 21101: {

                Map<ILayer, BasePanel> items = layerManager.getStickerItems();
                for (ILayer layer : items.keySet()) {
                    BackgroundLayerElement lastState = layerManager.getBackupState(layer);
                    if (lastState == null || layer == null)
                        continue;

                    if (isBrush) {
                        layer.getTarget().blend = lastState.blend;
                    } else {
                        layer.getTarget().filterItem = lastState.filterItem;
                    }
                }
                canvasView.invalidateStickerView();
                break;
            }
            default: {
                int type = listener.type;
                // Example: 21102 and 21150 are handled here, while 21120 changes nothing but still
                // reaches releaseStates.
                if (type == 21102 || type >= 21150) {
                    ILayer layer = layerManager.findLayerByOption(listener);
                    BackgroundLayerElement lastState = layerManager.getBackupState(layer);
                    if (lastState == null || layer == null)
                        break;

                    // The group gets the backup bitmap back and is added to the canvas again so
                    // that bitmap is drawn.
                    if (isBrush && layer instanceof LayerGroup) {
                        ((LayerGroup) layer).onBitmapSet(lastState.getBitmap());
                        canvasView.addLayer(layer);
                    }

                    layer.getTarget().blend = lastState.blend;
                    layer.getTarget().filterItem = lastState.filterItem;

                    canvasView.invalidateStickerView();
                }
                break;
            }

        }

        if (!isBrush) {
            canvasView.applyLayerManager(layerManager, listener, 2);
        }
        layerManager.releaseStates();
    }


    /**
     * Resets group layers, makes the addressed layers visible before their state is captured, and
     * pushes one step: a group node for 21100/21101, or a layer node for types 21150 and up. Other
     * types record nothing, but backups are still released.
     */
    public void recordLayerVisibility(UndoRedoHistory history, LayerListener listener) {
        if (listener == null)
            return;

        HistoryNode node;
        switch (listener.type) {

            case 21101:
            case 21100: {

                Map<ILayer, BasePanel> items = layerManager.getStickerItems();
                for (ILayer layer : items.keySet()) {
                    if (layer instanceof LayerGroup)
                        ((LayerGroup) layer).resetState();
                    BackgroundLayerElement e = layer.getTarget();
                    if (e != null) {
                        e.visible = true;
                    }
                }
                // This overload leaves the background data null and skips entries without a panel.
                node = HistoryNode.createLayerGroupNode(history, items);
                history.pushHistory(node);
                break;
            }
            default: {
                if (listener.type >= 21150) {
                    ILayer layer = layerManager.findLayerByOption(listener);
                    if (layer instanceof LayerGroup)
                        ((LayerGroup) layer).resetState();

                    BackgroundLayerElement e = layer.getTarget();
                    if (e != null) {
                        e.visible = true;
                    }

                    node = HistoryNode.createLayerNode(history, layer, listener, 0);
                    history.pushHistory(node);
                }
                break;
            }
        }
        layerManager.releaseStates();
    }

    /**
     * Pushes a layer step only when the filter differs from the backup state. With a backup
     * filter, a missing or unequal current filter counts as a change. Without one, an adjustment
     * counts unless its range is 100 and its value is 0. Example: no backup filter with range 100
     * and value 30 gives diff true, while value 0, or a null adjustment, gives false and nothing
     * is pushed. Without a backup state the method returns before releaseStates.
     */
    public void recordFilterChange(UndoRedoHistory history, LayerListener listener, Adjustment adjustment) {
        if (listener == null)
            return;

        HistoryNode node;
        boolean diff = false;
        if (listener.type == 21102 || listener.type >= 21150) {
            ILayer layer = layerManager.findLayerByOption(listener);
            BackgroundLayerElement e = layer.getTarget();
            BackgroundLayerElement lastState = layerManager.getBackupState(layer);
            if (lastState == null)
                return;

            if (lastState.filterItem != null) {
                diff = (e.filterItem == null || !lastState.filterItem.equals(e.filterItem));
            } else if (adjustment != null) {
                diff = !(adjustment.range == 100 && adjustment.value == 0);
            }

            if (diff) {
                if (e != null) {
                    e.visible = true;
                }

                node = HistoryNode.createLayerNode(history, layer, listener, 0);
                history.pushHistory(node);
            }
        }

        layerManager.releaseStates();
    }

    /**
     * Writes the adjustment as a filter on all stickers for 21100/21101, otherwise on the layer
     * the canvas is handling rather than the listener's layer. It then redraws and passes the
     * adjustment to the canvas. listener must be non-null, and no history is written here.
     */
    public void applyFilter(Adjustment adjustment, LayerListener listener) {
        switch (listener.type) {
            case 21100:
            case 21101: {
                for (ILayer layer : layerManager.getStickerItems().keySet()) {
                    applyFilterToLayer(layer, adjustment);
                }
                break;
            }
            default: {
                applyFilterToLayer(canvasView.getHandingLayer(), adjustment);
                break;
            }

        }

        canvasView.invalidateStickerView();
        canvasView.applyAdjustment(adjustment, listener);
    }

    private void applyFilterToLayer(ILayer layer, Adjustment adjustment) {
        if (layer == null)
            return;
        layer.getTarget().filterItem = adjustment.toFilter();
    }

    public void applyColorTransfer(final BrushParams params, final LayerListener listener) {
        // Needs a cutout-style canvas (empty background at init) and a non-null listener.
        if (!isCutoutStyle)
            return;
        if (listener == null)
            return;

        transferColorInBackground(params, listener);
    }

    /**
     * The color transfer runs on a bolts background thread, and continueWith then redraws the
     * stickers on the UI thread once that work ends.
     */
    private void transferColorInBackground(final BrushParams params, final LayerListener listener) {
        switch (listener.type) {
            case 21100:
            case 21101: {

                Task.callInBackground(() -> {
                    return transferColorToAllLayers(params);
                }).continueWith(task -> {
                    return onTransferDone(task);
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }
            default: {

                Task.callInBackground(() -> {
                    return transferColorToHandingLayer(params);
                }).continueWith(task -> {
                    return onHandingTransferDone(task);
                }, Task.UI_THREAD_EXECUTOR);

                break;
            }
        }


    }

    private Object transferColorToAllLayers(BrushParams params) throws Exception {
        for (ILayer layer : layerManager.getStickerItems().keySet()) {
            transferColorToLayer(layer, params);
        }
        return null;
    }

    private Object onTransferDone(Task task) throws Exception {
        canvasView.invalidateStickerView();
        return null;
    }

    private Object transferColorToHandingLayer(BrushParams params) throws Exception {
        transferColorToLayer(canvasView.getHandingLayer(), params);
        return null;
    }

    private Object onHandingTransferDone(Task task) throws Exception {
        canvasView.invalidateStickerView();
        return null;
    }

    /**
     * Works on a mutable ARGB_8888 copy of the backup bitmap, so the backup itself stays unchanged
     * for applyLayerValues to restore from. The canvas background's colors are transferred into
     * the copy using the brush size and count. The copy then becomes the layer's bitmap, and
     * params becomes its blend.
     */
    private void transferColorToLayer(ILayer layer, BrushParams params) {
        if (layer == null)
            return;
        if (params == null)
            return;

        BackgroundLayerElement lastState = layerManager.getBackupState(layer);
        Bitmap bitmap = lastState.getBitmap();
        if (bitmap == null)
            return;

        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        CVNativeUtil.transferColorBitweenBitmaps(canvasView.getBackgroundBitmap(), bitmap, params.sizeX, params.sizeY, params.count);
        layer.onBitmapSet(bitmap);
        layer.getTarget().blend = params;
        canvasView.addLayer(layer);
    }

    /**
     * Synchronous variant for a given source bitmap with default BrushParams. It uses the canvas
     * passed in rather than the one from init, calls CVNativeUtil.release afterwards, and neither
     * adds the layer to the canvas nor redraws.
     */
    public void transferColorFromBitmap(ILayer layer, Bitmap src, CutoutEditCanvasView canvasView) {
        if (layer == null)
            return;
        if (src == null)
            return;
        BrushParams param = new BrushParams();
        Bitmap target = src.copy(Bitmap.Config.ARGB_8888, true);
        CVNativeUtil.transferColorBitweenBitmaps(canvasView.getBackgroundBitmap(), target, param.sizeX, param.sizeY, param.count);
        layer.onBitmapSet(target);
        layer.getTarget().blend = param;
        CVNativeUtil.release();
    }

    /** The layers a listener stands for: every sticker layer for 21100/21101, else the one layer of the option. */
    private List<ILayer> layersOf(LayerListener listener) {
        List<ILayer> layers = new java.util.ArrayList<>();
        // A null listener gives an empty list, so the preview methods then only redraw.
        if (listener == null) {
            return layers;
        }
        if (listener.type == 21100 || listener.type == 21101) {
            layers.addAll(layerManager.getStickerItems().keySet());
        } else {
            ILayer layer = layerManager.findLayerByOption(listener);
            if (layer != null) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** Shows the enhance on the listener's layers: the params go on their elements and the canvas redraws. */
    public void previewEnhance(EnhanceParams params, LayerListener listener) {
        for (ILayer layer : layersOf(listener)) {
            if (layer.getTarget() != null) {
                // Each layer gets its own params.copy() rather than the shared object; null clears
                // the enhance.
                layer.getTarget().enhanceParams = params == null ? null : params.copy();
            }
        }
        canvasView.invalidateStickerView();
    }

    /** Keeps the enhance shown on the listener's layers as one history step. */
    public void saveEnhance(UndoRedoHistory history, LayerListener listener) {
        recordChange(history, listener);
    }

    /** Shows the blend (mode and opacity) on the listener's layers. */
    public void previewEdge(BlendParams params, LayerListener listener) {
        for (ILayer layer : layersOf(listener)) {
            if (layer.getTarget() != null) {
                // The whole BlendParams copy is stored in opacity; null clears it.
                layer.getTarget().opacity = params == null ? null : params.copy();
            }
        }
        // The canvas effect is applied only for non-null params; clearing just redraws.
        if (params != null) {
            canvasView.applyEffect(params, listener);
        }
        canvasView.invalidateStickerView();
    }

    /** Keeps the blend on the listener's layers as one history step. */
    public void saveEdge(UndoRedoHistory history, LayerListener listener, BlendParams params) {
        // Params are applied before recording so the captured layer states already hold them.
        previewEdge(params, listener);
        recordChange(history, listener);
    }

    /**
     * Pushes a group step for 21100/21101, otherwise a single layer step. Nothing is pushed when
     * the layer isn't found or createLayerNode returns null, for example when the listener has no
     * earlier record. Backups are released unless listener or history is null.
     */
    private void recordChange(UndoRedoHistory history, LayerListener listener) {
        if (listener == null || history == null) {
            return;
        }
        HistoryNode node = null;
        if (listener.type == 21100 || listener.type == 21101) {
            node = HistoryNode.createLayerGroupNode(history, layerManager.getStickerItems());
        } else {
            ILayer layer = layerManager.findLayerByOption(listener);
            if (layer != null) {
                node = HistoryNode.createLayerNode(history, layer, listener, 0);
            }
        }
        if (node != null) {
            history.pushHistory(node);
        }
        layerManager.releaseStates();
    }
}
