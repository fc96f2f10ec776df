package quanodor;

import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.reuse.FilterItem;

import defPackage.WatermarkBean;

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
    /** Colour adjustment of the layer (of the image, for the background element). */
    public EditRendererBean rendererBean;
    /** The filter or effect applied to the layer. */
    public FilterItem filterItem;
    /** 1 marks the main cutout, whose layer only offers the recut icon. */
    public int mainFlag;
    /** Kind of material the layer came from; 1 is a cutout. */
    public int category;
    public WatermarkBean watermarkBean;
    /** The layer's position in the drawing order (the renderer's layer index). */
    public int order;
    /** The blur applied to the layer, or null. */
    public BlurBean blurBean;

    public void setWatermarkBean(WatermarkBean watermarkBean) {
        this.watermarkBean = watermarkBean;
    }

    public BackgroundLayerElement copy() {
        BackgroundLayerElement e = new BackgroundLayerElement();
        e.mirror = mirror;
        e.flippable = flippable;
        e.bitmapKey = bitmapKey;
        e.blend = blend == null ? null : blend.copy();
        e.rendererBean = rendererBean == null ? null : rendererBean.copy();
        e.filterItem = filterItem == null ? null : filterItem.copy();
        e.mainFlag = mainFlag;
        e.category = category;
        e.watermarkBean = watermarkBean;
        e.order = order;
        e.blurBean = blurBean;
        return e;
    }
}
