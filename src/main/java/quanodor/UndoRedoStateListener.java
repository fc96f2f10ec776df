package quanodor;

/** Told when undo or redo becomes possible or impossible. */
public interface UndoRedoStateListener {
    void onUndoStateChanged(boolean enabled);

    void onRedoStateChanged(boolean enabled);
}
