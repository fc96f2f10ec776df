package quanodor;

/**
 * The photo editor's brush menu (id 10009): colour, size and type of the pen, and undo/redo of
 * the strokes drawn so far.
 */
public interface BrushMenuCallback extends BaseCallback {
    void onMenuShow();

    void onColorChanged(int color);

    void onPenSizeChanged(int size);

    void onPenTypeChanged(PenSettings.Type type);

    void onUndo();

    void onRedo();
}
