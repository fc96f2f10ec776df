/*
 * Decides whether an edit to a layer, the background or a layer group changed anything, and if so
 * pushes a matching HistoryNode onto an UndoRedoHistory.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import java.util.Map;

import defPackage.CutoutEditCanvasView;

public class StickerHistoryRecorder {
    private final boolean enabled;
    private final String label;

    public StickerHistoryRecorder() {
        this.enabled = false;
        this.label = "";
    }

    /**
     * The result depends on option.id. 21100 pushes a group node only when the passed-in changed
     * is true. 21101 compares the stored background state with the canvas background. Any other id
     * compares the layer's backup with its current element. For the last two, the incoming changed
     * is overwritten, and the returned value tells the caller whether a node was pushed.
     */
    public boolean recordLayerChange(UndoRedoHistory history, CutoutEditCanvasView canvasView, StickerLayerManager layerManager, LayerListener option, String layerTag, boolean flag, boolean changed) {
        Map<ILayer, BasePanel> items = layerManager.getStickerItems();
        int type = option.id;
        if (type != 21100) {
            if (type != 21101) {
                ILayer layer = layerManager.findLayerByOption(option);
                BackgroundLayerElement layerElement = null;
                if (layer != null) {
                    layerElement = layer.getTarget();
                }
                BackgroundLayerElement backupElement = layerManager.getBackupState(layer);
                changed = !paramsEqual(backupElement != null ? backupElement.rendererBean : null, layerElement != null ? layerElement.rendererBean : null);
                if (changed) {
                    history.pushHistory(HistoryNode.createLayerNode(history, layer, option, 0));
                }
            } else {
                BackgroundLayerElement backgroundState = layerManager.getBackgroundState();
                BackgroundLayerElement backgroundElement = canvasView.getBackgroundLayerElement();
                changed = !paramsEqual(backgroundState != null ? backgroundState.rendererBean : null, backgroundElement != null ? backgroundElement.rendererBean : null);
                if (changed) {
                    BackgroundLayerElement newElement = canvasView.createBackgroundLayerElement(layerTag);
                    // The flag is stored as 1 for true and 0 for false.
                    newElement.replaceFlag = flag ? 1 : 0;
                    history.pushHistory(HistoryNode.createBackgroundReplacementNode(history, newElement));
                }
            }
        } else if (changed) {
            history.pushHistory(HistoryNode.createLayerGroupNode(history, canvasView.isBackgroundEmpty(), canvasView, layerTag, items));
        }
        return changed;
    }

    /**
     * A null side is replaced by a new EditRendererBean before equals, so equals is never called
     * with null.
     */
    private boolean paramsEqual(EditRendererBean first, EditRendererBean second) {
        return (first == null ? new EditRendererBean() : first)
                .equals(second == null ? new EditRendererBean() : second);
    }

    public void refreshLayer(CutoutEditCanvasView canvasView, StickerLayerManager layerManager, LayerListener option) {
        canvasView.applyLayerManager(layerManager, option, 1);
    }
}
