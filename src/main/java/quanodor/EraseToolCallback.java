package quanodor;

/**
 * Eraser panel host: the pen size and pen type go to the canvas, undo/redo step the strokes, and
 * save/close keep or drop the erasing.
 */
public interface EraseToolCallback extends BaseCallback {
    void undo();

    void redo();

    void onPenSizeChanged(int size);

    void onBrushModeChanged(int mode);
}
