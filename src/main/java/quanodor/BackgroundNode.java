/*
 * Records one background change for undo and redo: each factory copies the history's current
 * background config as the old value, takes the new one, and then sets the history's config to a
 * copy, so later edits to the history don't touch this node.
 */
package quanodor;

public class BackgroundNode {
    private BackgroundNode() {
    }

    public CutoutItem oldData;
    public CutoutItem newData;
    /**
     * Set by the factory: 3 from create, 0 from createReplacement, 2 from createEmpty.
     */
    public int mode = 0;

    @Override
    public String toString() {
        return "(\n NodeBackground:" + "\n    old=" + oldData + "\n    new=" + newData + ")";
    }

    public static BackgroundNode create(UndoRedoHistory history, BackgroundLayerElement element) {
        BackgroundNode node = new BackgroundNode();
        node.mode = 3;
        node.oldData = history.historyConfig.copy();
        node.newData = CutoutItem.fromElement(element);
        history.historyConfig = node.newData.copy();

        return node;
    }

    public static BackgroundNode createReplacement(UndoRedoHistory history, BackgroundLayerElement element) {
        BackgroundNode node = new BackgroundNode();
        node.mode = 0;
        node.oldData = history.historyConfig.copy();
        node.newData = CutoutItem.fromElement(element);
        history.historyConfig = node.newData.copy();

        return node;
    }

    public static BackgroundNode createEmpty(UndoRedoHistory history) {
        BackgroundNode node = new BackgroundNode();
        node.mode = 2;
        node.oldData = history.historyConfig.copy();
        // newData stays null here; the emptied state is held only in the history's config.
        history.historyConfig = CutoutItem.createEmpty();

        return node;
    }
}
