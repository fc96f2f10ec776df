/*
 * Callback through which AdjustPanel reads, changes and publishes editing params.
 */
package quanodor;

public interface AdjustPanelCallback extends BaseCallback {
    void onPanelShow();

    void onParamsChanged(EditRendererBean renderer);

    void onLayerChanged(LayerListener info);

    EditRendererBean getParams();
}
