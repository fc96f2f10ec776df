package quanodor;

/**
 * Enhance panel host: the panel picks a submenu entry (auto, tone, brightness, edge), changes the
 * strengths in the params and asks for a new preview.
 */
public interface EnhanceToolCallback extends BaseCallback {
    void onStart();

    EnhanceParams getParams();

    void setParams(EnhanceParams params);

    void onItemSelected(LayerListener item);

    void refreshPreview();
}
