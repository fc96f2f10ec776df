package quanodor;

/**
 * Only onPanelInit and onItemChanged must be implemented. close and save default to doing
 * nothing here.
 */
public interface EditPanelCallback extends BaseCallback {
    void onPanelInit(int tabStyle);

    default void onPanelShow() {
    }

    default void onDragProgress(int state, float fromOffset, int toOffset) {
    }

    void onItemChanged(StickerInfo info, int x, int y);

    default void onItemSelected(StickerInfo info, BasePanel option) {
    }

    default void onDragStateChanged(int state) {
    }

    @Override
    default void close() {
    }

    @Override
    default void save() {
    }
}
