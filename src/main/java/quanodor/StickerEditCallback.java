/*
 * Callback for sticker text editing: text, colour index, style choice and progress.
 */
package quanodor;

public interface StickerEditCallback extends BaseCallback {
    String getText();

    int getColorIndex();

    void onStyleSelected(StickerStyle option);

    void onTextChanged(StickerInfo item, String text);

    default void onHide() {
    }

    void onStart();

    void onProgress(int i);

    void onStop();
}
