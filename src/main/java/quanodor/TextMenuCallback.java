package quanodor;

/** The photo editor's text menu (id 10003): the user asks for a new text sticker. */
public interface TextMenuCallback extends BaseCallback {
    void onAddText();
}
