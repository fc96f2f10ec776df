package quanodor;

/**
 * Told which layer entry of the layer bar was pressed, or which add entry (cutout 23103, image
 * 23104, sticker 23105, status 23106, text 23107).
 */
public interface LayerActionListener extends BaseListener {
    void onLayerSelected(LayerListener option);

    void onAddClicked(LayerListener option);
}
