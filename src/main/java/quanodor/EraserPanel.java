package quanodor;

import com.ptu.photoeditor.R;

import defPackage.BrushStroke;

/**
 * Eraser of the cutout editor (menu 22008): a hard or soft pen (pen type 1 or 0, as BitmapLayer
 * draws the strokes), the pen size as a share of BrushStroke's size range, and undo/redo of strokes.
 */
public class EraserPanel extends ToolPanel<EraseToolCallback> {
    private static final String UNDO = "undo";
    private static final String REDO = "redo";
    /** Pen types of BrushStroke: 1 draws a hard edge, 0 a blurred one. */
    private static final int PEN_HARD = 1;
    private static final int PEN_SOFT = 0;
    private static final int DEFAULT_SIZE = 50;

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_eraser_hard, PEN_HARD);
        addOption(R.string.cutout_eraser_soft, PEN_SOFT);
        addOption(R.string.cutout_undo, UNDO);
        addOption(R.string.cutout_redo, REDO);
    }

    @Override
    protected void onOpen() {
        selectOption(PEN_HARD);
        showSeekBar(true, DEFAULT_SIZE);
        if (callback != null) {
            callback.onBrushModeChanged(PEN_HARD);
            callback.onPenSizeChanged(penSize(DEFAULT_SIZE));
        }
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (callback == null) {
            return;
        }
        if (UNDO.equals(tag)) {
            callback.undo();
        } else if (REDO.equals(tag)) {
            callback.redo();
        } else {
            callback.onBrushModeChanged((Integer) tag);
        }
    }

    @Override
    protected void onSeek(int progress) {
        if (callback != null) {
            callback.onPenSizeChanged(penSize(progress));
        }
    }

    /** 0..100 of the seek bar to a pen width, as StickerView's default (the middle of the range). */
    static int penSize(int progress) {
        return BrushStroke.minSize + BrushStroke.sizeRange * progress / 100;
    }
}
