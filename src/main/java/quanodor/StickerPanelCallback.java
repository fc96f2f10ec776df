/*
 * Callback for a sticker panel that gets and sets the sticker and its share data.
 */
package quanodor;

public interface StickerPanelCallback extends BaseCallback {
    default void onReset() {
    }

    StickerInfo getSticker();

    void setShareData(StickerItem item);

    void setSticker(StickerInfo item);
}
