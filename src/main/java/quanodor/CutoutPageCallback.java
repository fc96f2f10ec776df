package quanodor;

/**
 * Told when an already bought sticker of a store tab is pressed (StickerAdapter in edit mode):
 * its position, the tab's classify id, the sticker's id and the sticker.
 */
public interface CutoutPageCallback {
    void onResourceClick(int position, int size, String resId, StickerInfo item);
}
