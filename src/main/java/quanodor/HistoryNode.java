/*
 * Builds the undo/redo entries for the cutout editor. Each factory makes one HistoryNode tagged
 * with a type code and fills the single payload that matches it. Factories read the history's
 * background config and per-listener layer records as the state before a change and capture the
 * live layers as the state after. They then write that state back with historyConfig and
 * putLayerRecord, so the next entry finds it as its own before. Some factories return null when
 * nothing could be captured.
 */
package quanodor;

import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;

import defPackage.CutoutEditCanvasView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryNode {
    // 101 background, 102 layer, 103 layer group, 104 template
    public int type;
    /**
     * Only the payload that matches type is set; the rest stay null.
     */
    public LayerNode layerNode;
    public BackgroundNode backgroundNode;
    public LayerGroupNode layerGroupNode;
    public TemplateNode templateNode;

    private HistoryNode() {
    }

    @Override
    public String toString() {
        // Every other type, 103 included, prints the group payload without a label.
        switch (type) {
            case 101:
                return "nodeBackground=[" + backgroundNode.toString() + "]";
            case 102:
                return "nodeLayer=[" + layerNode.toString() + "]";
            case 104:
                return "nodeTemplate=[" + templateNode.toString() + "]";
            default:
                return layerGroupNode.toString();

        }
    }

    /**
     * Records a template switch. The old background config (null if the history has none), the old
     * sticker and the old layer snapshot are kept, and info becomes the current sticker. With
     * hasStatic the canvas is reset and a background element is built from the snapshot id,
     * keeping the snapshot's visibility and the state of the listener's layer; otherwise the new
     * background is empty. newLayers is captured last, by snapshotLayers, which also updates the
     * layer records.
     */
    public static HistoryNode createTemplateNode(UndoRedoHistory history, boolean hasStatic,
                                                 final CutoutEditCanvasView canvasView,
                                                 final EditSnapshot editSnapshot,
                                                 StickerInfo info,
                                                 LayerListener listener,
                                                 StickerLayerManager manager) {
        List<ILayer> layers = canvasView.getLayersList();
        Map<ILayer, BasePanel> stickerItems = manager.getStickerItems();
        HistoryNode node = new HistoryNode();
        node.type = 104;
        TemplateNode data = new TemplateNode();
        data.oldData = history.historyConfig == null ? null : history.historyConfig.copy();
        data.oldResource = history.getCurrentSticker();
        data.newResource = info;
        history.setCurrentSticker(info);
        if (hasStatic) {
            canvasView.resetAll();
            BackgroundLayerElement cloneBackgroundElement = canvasView.createBackgroundLayerElement(editSnapshot.getId());
            ILayer layer = manager.findLayerByOption(listener);
            LayerState state = layer == null ? null : LayerState.create(layer, listener);
            cloneBackgroundElement.visible = editSnapshot.visible;
            data.newData = CutoutItem.create(cloneBackgroundElement, state);

        } else {
            data.newData = CutoutItem.createEmpty();
        }
        history.historyConfig = data.newData.copy();
        // The list is copied, so later changes to snapshotList don't reach this node; oldLayers
        // stays null when there is no list.
        if (history.snapshotList != null) {
            data.oldLayers = new ArrayList<>();
            data.oldLayers.addAll(history.snapshotList);
        }
        data.newLayers = snapshotLayers(history, stickerItems, layers, manager);
        node.templateNode = data;
        return node;
    }

    /**
     * Captures a state for each layer that has a panel in stickerItems, in the order of layers,
     * and stores each one (and a group's mask child state) as the latest record. Returns null when
     * stickerItems is null. Example: layers A, B, C with panels only for A and C give a list of
     * two.
     */
    public static List<LayerState> snapshotLayers(UndoRedoHistory history, Map<ILayer, BasePanel> stickerItems, List<ILayer> layers, StickerLayerManager manager) {
        if (stickerItems == null)
            return null;
        List<LayerState> our = new ArrayList<>();
        for (ILayer layer : layers) {
            if (stickerItems.get(layer) == null) {
                continue;
            }

            LayerListener listener = stickerItems.get(layer).getLayerListener();
            LayerState ret = null;
            // Groups are captured with their mask layer's state as childState, which is also
            // recorded on its own.
            if (layer instanceof LayerGroup) {
                ret = LayerState.createFromSticker((LayerGroup) layer, listener, manager);
                history.putLayerRecord(ret);
                if (ret.childState != null) {
                    history.putLayerRecord(ret.childState);
                }
            } else {
                ret = LayerState.create(layer, listener);
                history.putLayerRecord(ret);
            }

            if (ret != null)
                our.add(ret);
        }
        return our;
    }

    /**
     * Records a change to the background and all sticker layers at once. With hasStatic a new
     * background element for groupId is built, keeping the old element's visibility when one
     * exists; otherwise the new background is empty. Each layer with a panel gets a type-0
     * LayerNode, and layers whose listener has no earlier record are dropped. The order follows
     * the map's keys.
     */
    public static HistoryNode createLayerGroupNode(UndoRedoHistory history,
                                                   boolean hasStatic,
                                                   final CutoutEditCanvasView canvasView,
                                                   String groupId,
                                                   Map<ILayer, BasePanel> stickerItems) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 103;
        LayerGroupNode data = new LayerGroupNode();
        data.backgroundData = history.historyConfig.copy();

        if (hasStatic) {
            canvasView.resetAll();
            BackgroundLayerElement clone = canvasView.createBackgroundLayerElement(groupId);
            if (data.backgroundData.element != null)
                clone.visible = data.backgroundData.element.visible;
            data.newBackgroundData = CutoutItem.fromElement(clone);
            history.historyConfig = data.newBackgroundData.copy();
        } else {
            data.newBackgroundData = CutoutItem.createEmpty();
            history.historyConfig = data.newBackgroundData.copy();
        }

        List<LayerNode> layers = new ArrayList<>();

        for (ILayer layer : stickerItems.keySet()) {
            if (stickerItems.get(layer) == null) {
                continue;
            }
            LayerNode node = LayerNode.create(history, layer, stickerItems.get(layer).getLayerListener(), 0);
            if (node != null)
                layers.add(node);
        }
        // Records are written only after every node has read its old one, so no node sees a state
        // put during this loop.
        for (LayerNode node : layers) {
            history.putLayerRecord(node.newState);
        }

        data.layers = layers;
        historyNode.layerGroupNode = data;
        return historyNode;
    }


    /**
     * Same layer part as the overload above; the background fields stay null and the history's
     * config is left as is.
     */
    public static HistoryNode createLayerGroupNode(UndoRedoHistory history,
                                                   Map<ILayer, BasePanel> stickerItems) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 103;
        LayerGroupNode data = new LayerGroupNode();


        List<LayerNode> layers = new ArrayList<>();

        for (ILayer layer : stickerItems.keySet()) {
            if (stickerItems.get(layer) == null) {
                continue;
            }
            LayerNode node = LayerNode.create(history, layer, stickerItems.get(layer).getLayerListener(), 0);
            if (node != null)
                layers.add(node);
        }
        for (LayerNode node : layers) {
            history.putLayerRecord(node.newState);
        }

        data.layers = layers;
        historyNode.layerGroupNode = data;
        return historyNode;
    }

    /**
     * The three background factories differ only in the mode of the BackgroundNode; each one
     * replaces the history's config.
     */
    public static HistoryNode createBackgroundNode(UndoRedoHistory history,
                                                   BackgroundLayerElement element) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 101;
        historyNode.backgroundNode = BackgroundNode.create(history, element);
        return historyNode;
    }

    public static HistoryNode createBackgroundReplacementNode(UndoRedoHistory history,
                                                              BackgroundLayerElement element) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 101;
        historyNode.backgroundNode = BackgroundNode.createReplacement(history, element);
        return historyNode;
    }

    public static HistoryNode createEmptyBackgroundNode(UndoRedoHistory history) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 101;
        historyNode.backgroundNode = BackgroundNode.createEmpty(history);
        return historyNode;
    }

    /**
     * Returns null for a null layer or listener, when type 0 finds no earlier record, or when no
     * new state is captured. On success the new state becomes the record that the next type-0 node
     * for this listener reads.
     */
    public static HistoryNode createLayerNode(UndoRedoHistory history, ILayer layer, LayerListener listener, int type) {
        if (layer == null || listener == null)
            return null;

        LayerNode layerNode = LayerNode.create(history, layer, listener, type);
        if (layerNode == null || layerNode.newState == null)
            return null;

        history.putLayerRecord(layerNode.newState);

        HistoryNode node = new HistoryNode();
        node.type = 102;
        node.layerNode = layerNode;
        return node;
    }

    /**
     * Records a group and its optional mask layer as one step with no background data. Returns
     * null when the group has no panel. Either layer is dropped when it has no earlier record, so
     * the list may hold zero, one or two nodes.
     */
    public static HistoryNode createStickerGroupNode(UndoRedoHistory history, LayerGroup group, MaskLayer maskLayer, StickerLayerManager manager) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.type = 103;
        LayerGroupNode data = new LayerGroupNode();

        List<LayerNode> layers = new ArrayList<>();

        BasePanel panel = manager.getItem(group);
        if (panel == null)
            return null;

        LayerNode node = LayerNode.create(history, group, panel.getLayerListener(), 0);
        if (node != null)
            layers.add(node);

        if (maskLayer != null) {
            node = LayerNode.create(history, maskLayer, manager.getItem(maskLayer).getLayerListener(), 0);
            if (node != null)
                layers.add(node);
        }

        for (LayerNode n : layers) {
            history.putLayerRecord(n.newState);
        }

        data.layers = layers;
        historyNode.layerGroupNode = data;
        return historyNode;
    }

    /**
     * Type-2 node without an old state; only the group's own state is recorded, not its
     * childState.
     */
    public static HistoryNode createStickerLayerNode(UndoRedoHistory history, StickerLayerManager manager, LayerGroup layer, LayerListener listener) {
        if (layer == null || listener == null)
            return null;

        LayerNode layerNode = LayerNode.createFromSticker(manager, layer, listener, 2);
        if (layerNode == null || layerNode.newState == null)
            return null;

        history.putLayerRecord(layerNode.newState);

        HistoryNode node = new HistoryNode();
        node.type = 102;
        node.layerNode = layerNode;
        return node;
    }
}
