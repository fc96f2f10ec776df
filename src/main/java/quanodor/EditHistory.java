/*
 * Undo/redo stack of EditOperation objects, plus the latest layer snapshots keyed by layer index.
 * The cursor points at the last applied operation and is -1 when there is none. push() drops every
 * operation after the cursor before appending, so a new edit discards the redo branch. undo()
 * returns the operation at the cursor and steps back, and redo() steps forward and returns it.
 * reset() clears the operations, the snapshots and the shared bitmap cache together.
 */
package quanodor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;

public class EditHistory {
    private final List<EditOperation> ops;
    private int cursor = -1;

    private static int maxSize = 1024;

    public Map<Integer, TextLayer> textLayers;
    public Map<Integer, ImageLayer> imageLayers;
    public BackgroundLayer backgroundLayer;


    public EditHistory() {
        ops = new LinkedList<>();
        textLayers = new HashMap<>();
        imageLayers = new HashMap<>();
    }

    public void setBackgroundColor(int color) {
        backgroundLayer = BackgroundLayer.create(color);
        backgroundLayer.color = color;
    }

    public void putTextLayer(Layer layerInfo, StickerInfo info) {
        TextLayer layer = TextLayer.create(layerInfo, info);
        textLayers.put(layerInfo.index, layer);
    }

    public void putImageLayer(EditHistory history, Layer layerInfo, int code, StickerInfo info) {
        ImageLayer layer = ImageLayer.create(history, layerInfo, code, info);
        imageLayers.put(layerInfo.index, layer);
    }

    public void push(EditOperation op) {
        if (op == null) {
            return;
        }
        // Example: with 3 ops and the cursor at 0 after two undos, the cursor becomes 1, ops at
        // index 2 and then 1 are removed, and the new op lands at index 1.
        cursor++;

        if (cursor > ops.size()) {
            // impossible
            ops.add(op);
        } else {
            for (int i = ops.size() - 1; i >= cursor; i--) {
                ops.remove(i);
            }

            ops.add(op);
        }

        // Evicting index 0 shifts every remaining op down by one, so the cursor drops by one to
        // keep pointing at the same op.
        if (ops.size() > maxSize) {
            // remove the oldest op
            EditOperation removed = ops.remove(0);
            discard(removed);
            cursor--;
        }
    }

    private void discard(EditOperation removed) {
        if (removed == null) {
            return;
        }

        switch (removed.type) {
            case EditOperation.TYPE_BACKGROUND:
                break;
            case EditOperation.TYPE_TEXTLAYER:
                break;
            case EditOperation.TYPE_IMAGELAYER:
                break;
        }
    }


    public boolean canUndo() {
        return cursor >= 0;
    }

    public boolean canRedo() {
        return cursor < ops.size() - 1;
    }


    public EditOperation redo() {

        if (cursor >= ops.size() - 1) {
            // no redo operation
            return null;
        }

        cursor++;
        return ops.get(cursor);
    }

    public EditOperation undo() {
        if (cursor < 0) {
            // no undo operation
            return null;
        } else {
            EditOperation op = ops.get(cursor);
            cursor--;
            return op;
        }
    }


    public void reset() {
        BitmapCache.getInstance().clear();
        ops.clear();
        cursor = -1;

        backgroundLayer = null;
        textLayers.clear();
        imageLayers.clear();
    }
}
