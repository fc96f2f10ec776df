package quanodor;

/**
 * Only onValueChanged and onItemChanged must be implemented. close and save default to doing
 * nothing here.
 */
public interface EditPanelCallback extends BaseCallback {
    void onValueChanged(int i);

    default void onPanelShow() {
    }

    default void onValueProgress(int i, float f2, int i2) {
    }

    void onItemChanged(StickerInfo info, int x, int y);

    default void onItemSelected(StickerInfo info, BasePanel option) {
    }

    default void onStyleChanged(int i) {
    }

    @Override
    default void close() {
    }

    @Override
    default void save() {
    }
}
