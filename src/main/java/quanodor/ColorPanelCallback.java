package quanodor;

/**
 * Only onColorApplied and onOpacityChanged must be implemented; the others do nothing.
 */
public interface ColorPanelCallback extends BaseCallback {
    default void onColorChanged(StickerInfo info, BasePanel option) {
    }

    default void onDragProgress(int state, float fromOffset, int toOffset) {
    }

    default void onDragStateChanged(int state) {
    }

    void onColorApplied(StickerInfo info);

    /** The sticker panel has been built for this resource mode. */
    default void onPanelInit(int mode) {
    }

    /** A sticker the user picked in the sticker panel, downloaded and ready to place. */
    default void applySticker(StickerInfo info) {
    }

    void onOpacityChanged(int progress);
}
