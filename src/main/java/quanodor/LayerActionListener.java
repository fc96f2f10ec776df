package quanodor;

/**
 * Receives the option of a layer that was removed from or applied to the canvas.
 */
public interface LayerActionListener extends BaseListener {
    void onLayerRemoved(LayerListener option);

    void onLayerApplied(LayerListener option);
}
