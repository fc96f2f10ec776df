package quanodor;

/**
 * The story canvas's drawing helper for its image layers. The canvas creates one and draws every
 * layer through the layer's own renderer, so it holds nothing.
 */
public class LayerRenderer {
}
