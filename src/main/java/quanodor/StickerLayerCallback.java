/*
 * Callback for a text layer panel that reads and sets its TextBean.
 */
package quanodor;

public interface StickerLayerCallback extends BaseCallback {
    TextBean getTextBean();

    void onTextSet(TextBean item);

    void onPanelShow();

    default void onHide() {
    }
}
