package quanodor;

/**
 * The story editor's background menu: opened, a colour picked or the template's own colour put
 * back; cancel and apply end the preview.
 */
public interface BackgroundListener extends BaseCallback {
    void onOpen();

    void onColorChanged(int color);

    void onReset();
}
