package quanodor;

/**
 * Told when a sticker is pressed in a store tab (StoreTabFragment); CutoutStickerPanel hands it
 * on to its presenter.
 */
public interface ResourceSelectListener {
    void onStickerClick(StickerInfo stickerInfo);
}
