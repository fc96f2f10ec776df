package quanodor;

/** Pen settings of the photo editor's brush and mosaic menus. */
public class PenSettings {
    /** What a stroke does: PEN paints, ERASER rubs strokes out again. */
    public enum Type {
        PEN, ERASER
    }
}
