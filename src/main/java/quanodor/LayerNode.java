/*
 * One layer's history step: the state after the change, and for type 0 the state before it, copied
 * from the history's record for the listener.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;

public class LayerNode {
    public int type;
    public LayerState oldState;
    public LayerState newState;

    private LayerNode() {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    // type 0 also keeps the recorded previous state; 1 and 2 only capture the new state
    public static LayerNode create(UndoRedoHistory history, ILayer layer, LayerListener listener, int type) {
        LayerNode node = new LayerNode();
        node.type = type;
        switch (type) {
            case 2: {
                node.newState = LayerState.create(layer, listener);
                if (node.newState == null)
                    return null;
                break;
            }
            case 1:
                node.newState = LayerState.create(layer, listener);
                if (node.newState == null)
                    return null;
                break;
            case 0: {
                LayerState s = history.getLayerRecord(listener);
                if (s == null)
                    return null;
                // The record is copied, so later updates to the history's record don't change this
                // node's old state.
                node.oldState = s.copy();
                node.newState = LayerState.create(layer, listener);
                if (node.newState == null)
                    return null;
                break;
            }
            default:
                break;
        }

        return node;
    }

    /**
     * Captures the group together with its mask child state; oldState stays null.
     */
    public static LayerNode createFromSticker(StickerLayerManager manager, LayerGroup layer, LayerListener listener, int type) {
        LayerNode node = new LayerNode();
        node.type = type;
        node.newState = LayerState.createFromSticker(layer, listener, manager);
        if (node.newState == null)
            return null;
        return node;
    }


}
