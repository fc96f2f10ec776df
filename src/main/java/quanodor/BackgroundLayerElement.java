package quanodor;

import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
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
    /** Blend mode and opacity the layer is drawn with. */
    public BlendParams opacity;
    /** Edge blending of the layer (saved with a template as brightness, edge and tone). */
    public BrushParams blend;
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
    /** The material's id and kind (StickerProp's sticker_type codes), and its file. */
    public String id;
    public int type;
    public String path;
    public int flag;
    /** The layer can not be selected or moved. */
    public boolean lock;
    /** The text of a text layer. */
    public CustomTextInfo text;
    public OverlayParams overlay;
    /** Whether the (background) element is shown; kept with the editor's history. */
    public boolean visible;
    /** How the element replaced the one before it, as recorded with a history step. */
    public int replaceFlag;
    /** The cut-out this layer shows (cutout layers, type 1), its place in the source, and whether
     * the layer is the template's background effect (type 6). */
    public defPackage.CutoutItem item;
    public android.graphics.Rect bounds;
    public boolean isBackground;
    /** The cut-out's key when the layer shows one (CutoutItem.key or id). */
    public String cutoutId;
    /** The template material the layer was placed from, or null. */
    public StickerInfo template;
    /** 1: the layer is placed by its saved bounds against the picture (see bounds). */
    public int layoutType;
    /** 1 while the layer (or background) is being blended with the other. */
    public int state;
    /** The layer is the one picked in the effects panel. */
    public boolean selected;
    /** The enhance the layer was given, or null when it is not enhanced. */
    public EnhanceParams enhanceParams;
    /** How the background picture is sized and scaled in the canvas (kept with templates). */
    public int sizeMode;
    public int scaleMode;
    /** The bitmap of a saved edit state, kept once rendered (not copied). */
    public android.graphics.Bitmap bitmap;

    /** Takes over the material's id and file (a null material changes nothing). */
    public void setStickerInfo(StickerInfo info) {
        if (info != null) {
            id = info.getId();
            path = info.getFilePath();
        }
    }
    /** The picture holds paid content (a locked sticker, frame, spiral or premium blur). */
    public boolean isCustomized;

    public void setWatermarkBean(WatermarkBean watermarkBean) {
        this.watermarkBean = watermarkBean;
    }

    public BackgroundLayerElement copy() {
        BackgroundLayerElement e = new BackgroundLayerElement();
        e.mirror = mirror;
        e.flippable = flippable;
        e.bitmapKey = bitmapKey;
        e.opacity = opacity == null ? null : opacity.copy();
        e.blend = blend == null ? null : blend.copy();
        e.rendererBean = rendererBean == null ? null : rendererBean.copy();
        e.filterItem = filterItem == null ? null : filterItem.copy();
        e.mainFlag = mainFlag;
        e.category = category;
        e.watermarkBean = watermarkBean;
        e.order = order;
        e.blurBean = blurBean;
        e.id = id;
        e.type = type;
        e.path = path;
        e.flag = flag;
        e.lock = lock;
        e.text = text;
        e.overlay = overlay == null ? null : overlay.copy();
        e.visible = visible;
        e.replaceFlag = replaceFlag;
        e.item = item;
        e.bounds = bounds == null ? null : new android.graphics.Rect(bounds);
        e.isBackground = isBackground;
        e.isCustomized = isCustomized;
        e.cutoutId = cutoutId;
        e.template = template;
        e.layoutType = layoutType;
        e.state = state;
        e.selected = selected;
        e.enhanceParams = enhanceParams;
        e.sizeMode = sizeMode;
        e.scaleMode = scaleMode;
        return e;
    }

    /** Back to an element drawn as it is: no blend, colour adjustment, filter, blur or mirroring. */
    public void reset() {
        opacity = null;
        blend = null;
        rendererBean = null;
        filterItem = null;
        blurBean = null;
        overlay = null;
        mirror = false;
        flippable = false;
    }

    /** The element's bitmap, from BitmapCacheManager under bitmapKey. */
    public android.graphics.Bitmap getBitmap() {
        return bitmapKey == null ? null : BitmapCacheManager.getInstance().getBitmap(bitmapKey);
    }

    public android.graphics.Bitmap getPreviewBitmap() {
        return getBitmap();
    }
}
