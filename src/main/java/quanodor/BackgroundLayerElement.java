package quanodor;

/**
 * The data behind one layer of the sticker canvas (its target): how it is drawn and where its
 * bitmap is cached. copy() gives an independent copy of the mutable parts.
 */
public class BackgroundLayerElement {
    /** The layer is drawn mirrored, so erase masks are mirrored too. */
    public boolean mirror;
    /** The layer is flipped (set through ILayer.onStateChanged). */
    public boolean flippable;
    /** Key of the layer's bitmap in BitmapCacheManager. */
    public String bitmapKey;
    public BlendParams blend;
    public EditRendererBean renderer;

    public BackgroundLayerElement copy() {
        BackgroundLayerElement e = new BackgroundLayerElement();
        e.mirror = mirror;
        e.flippable = flippable;
        e.bitmapKey = bitmapKey;
        e.blend = blend == null ? null : blend.copy();
        e.renderer = renderer == null ? null : renderer.copy();
        return e;
    }
}
