/*
 * Keeps a linear list of edit nodes and a cursor, historyIndex, that points at the newest applied
 * node, or -1 when there is none. pushHistory discards the nodes after the cursor before appending
 * and keeps at most 128 nodes. undo returns the node at the cursor and steps back; redo steps
 * forward and returns that node. The class also holds per-type layer records, the current sticker
 * and a config, which clearAll discards together with the shared bitmap cache.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 撤销重做管理器
 * 存储编辑操作
 */
public class UndoRedoHistory {

    private static int MAX_HISTORY_SIZE = 128;
    private final List<HistoryNode> history = new LinkedList<>();

    private int historyIndex = -1;

    private Map<Integer, LayerState> layerRecords = new HashMap<>();

    boolean recordEnabled = true;

    public CutoutItem historyConfig = CutoutItem.createEmpty();

    private StickerInfo currentSticker = null;

    public List<LayerState> snapshotList;

    public StickerInfo getCurrentSticker() {
        return currentSticker;
    }

    public void setCurrentSticker(StickerInfo info) {
        this.currentSticker = info;
    }

    /**
     * Captures the state of the given layers through HistoryNode.snapshotLayers.
     */
    public void initSnapshots(List<ILayer> layers, StickerLayerManager layerCollector) {
        snapshotList = HistoryNode.snapshotLayers(this,
                layerCollector.getStickerItems(), layers, layerCollector);
    }

    public void putLayerRecord(LayerState record) {
        if (record == null) {
            return;
        }
        // Holds one record per listener type, stored as a copy; a later record of the same type
        // replaces it.
        layerRecords.put(record.key.type, record.copy());
    }

    public LayerState getLayerRecord(LayerListener key) {
        return layerRecords.get(key.type);
    }

    public void clearAll() {
        BitmapCacheManager.getInstance().release();

        history.clear();
        historyIndex = -1;

        layerRecords.clear();
        // Unlike clearHistory, this sets historyConfig to null, so later readers must handle null.
        historyConfig = null;
    }

    public void clearHistory() {
        history.clear();
        historyIndex = -1;
    }

    public void setRecordEnabled(boolean enable) {
        recordEnabled = enable;
    }

    /**
     * push至历史记录
     */
    public void pushHistory(HistoryNode node) {
        // While recording is off, pushed nodes are dropped.
        if (!recordEnabled) {
            return;
        }
        if (node == null) {
            return;
        }
        // Example: with three nodes and the cursor at 2, two undos leave it at 0. A push moves the
        // cursor to 1, removes nodes 2 and 1, and appends, leaving two nodes with the cursor on
        // the new one.
        historyIndex++;
        // add
        if (historyIndex > history.size()) {
            history.add(node);
        } else {
            // remove backward nodes
            for (int i = history.size() - 1; i >= historyIndex; i--) {
                history.remove(i);
            }
            history.add(node);
        }
        // check max size
        if (history.size() > MAX_HISTORY_SIZE) {
            history.remove(0);
            historyIndex--;
        }
    }

    public boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    public boolean canUndo() {
        return historyIndex >= 0;
    }

    public HistoryNode redo() {
        if (historyIndex < history.size() - 1) {
            historyIndex += 1;
        } else {
            return null;
        }
        HistoryNode node = history.get(historyIndex);
        return node;
    }

    /**
     * Returns null when the cursor is at -1.
     */
    public HistoryNode undo() {
        HistoryNode node = null;
        if (historyIndex >= 0) {
            node = history.get(historyIndex);
            historyIndex -= 1;
        }
        return node;
    }
}
