/*
 * Listener for selecting a layer option or pressing its add action.
 */
package quanodor;

public interface LayerActionListener extends BaseListener {
    void onLayerSelected(LayerListener option);

    void onAddClicked(LayerListener option);
}
