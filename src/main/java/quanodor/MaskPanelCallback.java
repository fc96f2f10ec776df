/*
 * Callback for a mask panel where close is a no-op and save must be implemented.
 */
package quanodor;

public interface MaskPanelCallback extends BaseCallback {
    void onShow();

    default void onHide() {
    }

    @Override
    default void close() {
    }

    StickerInfo getMask();

    boolean isInverted();

    void setInverted(boolean invertedEnabled);

    void setMask(StickerInfo item);

    @Override
    void save();
}
