/*
 * Callback for a brush panel that reads and publishes BrushParams and layer changes.
 */
package quanodor;

public interface BrushPanelCallback extends BaseCallback {
    void onPanelShow();

    void onLayerChanged(LayerListener info);

    void onBrushChanged(BrushParams params);

    default void onReset() {
    }

    BrushParams getBrushParams();
}
