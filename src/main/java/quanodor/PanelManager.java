package quanodor;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The story editor's menu handlers, by the id of the menu entry they serve (the board registers
 * them, a menu hands each tab's events to the one registered for the tab), and the menus it has
 * built, which are released with the editor.
 */
public class PanelManager {
    private final SparseArray<BaseListener> listeners = new SparseArray<>();
    private final List<ItemView> panels = new ArrayList<>();

    /** A later call with the same id replaces the earlier handler. */
    public void register(int itemId, BaseListener listener) {
        listeners.put(itemId, listener);
    }

    public void register(ItemView panel) {
        if (!panels.contains(panel)) {
            panels.add(panel);
        }
    }

    public BaseListener getListener(int itemId) {
        return listeners.get(itemId);
    }

    public void release() {
        for (ItemView panel : panels) {
            panel.release();
        }
        panels.clear();
        listeners.clear();
    }
}
