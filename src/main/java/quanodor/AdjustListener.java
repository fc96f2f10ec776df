package quanodor;

/**
 * The story editor's brightness and contrast tabs: the tab in use, the current values of the
 * picture and the values to preview; cancel and apply end the preview.
 */
public interface AdjustListener extends BaseCallback {
    void setSelectedTab(int tab);

    void applyRenderer(EditRendererBean bean);

    EditRendererBean currentRenderer();
}
