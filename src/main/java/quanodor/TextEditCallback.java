/*
 * Callback for text editing that exchanges TextBean and text, and reports a sticker choice and
 * closing.
 */
package quanodor;

public interface TextEditCallback extends BaseCallback {
    void setTextBean(TextBean item);

    void onStickerSelected(StickerInfo item);

    String getText();

    void onClose();

    TextBean getTextBean();

    default void onReset() {

    }

    default void onTextUpdated(String text, BasePanel panel) {
    }
}
