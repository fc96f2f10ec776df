package quanodor;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GL layer renderer's parameter and flag tree (the renderer library is not part of
 * this build and GL does not run under Robolectric). Every node keeps what is set on it by name and
 * hands out its child nodes by name, so both vocabularies the app uses (LayerSurfaceView's
 * params().base().bitmap() and StickerLayerHelper's getParams().getLayerParams().getBase()) reach
 * the same values: base() = getLayerParams(), mask() = getMaskParams(), bitmap() = getBase().
 */
public class RenderParams {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, RenderParams> children = new HashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public RenderParams peek(String name) {
        return children.get(name);
    }

    protected void put(String name, Object value) {
        values.put(name, value);
    }

    @SuppressWarnings("unchecked")
    protected <T extends RenderParams> T child(String name, Class<T> type) {
        RenderParams node = children.get(name);
        if (node == null) {
            try {
                node = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            children.put(name, node);
        }
        return (T) node;
    }

    protected RenderParams child(String name) {
        return child(name, RenderParams.class);
    }

    // children, LayerSurfaceView's names
    public LayerParams base() { return child("base", LayerParams.class); }
    public LayerParams mask() { return child("mask", LayerParams.class); }
    public RenderParams bitmap() { return child("bitmap"); }
    public RenderParams adjust() { return child("adjust"); }
    public RenderParams flags() { return child("flags"); }
    public RenderParams blend() { return child("blend"); }
    public RenderParams geometry() { return child("geometry"); }
    public RenderParams shader() { return child("shader"); }
    public RenderParams cartoon() { return child("cartoon"); }
    public RenderParams lut() { return child("lut"); }
    public RenderParams filters() { return child("filters"); }
    public RenderParams colorAdjust() { return child("colorAdjust"); }
    public RenderParams blendMode() { return child("blendMode"); }
    public RenderFlags baseOp() { return getLayerFlags(); }
    public RenderFlags maskOp() { return getMaskFlags(); }

    // children, StickerLayerHelper's names
    public LayerParams getLayerParams() { return base(); }
    public LayerParams getMaskParams() { return mask(); }
    public RenderFlags getLayerFlags() { return child("base", RenderFlags.class); }
    public RenderFlags getMaskFlags() { return child("mask", RenderFlags.class); }
    public RenderParams getBase() { return bitmap(); }
    public RenderParams getAdjust() { return adjust(); }
    public RenderParams getBlend() { return blend(); }
    public RenderParams getBlur() { return child("blur"); }
    public RenderParams getEffect() { return cartoon(); }
    public RenderParams getFilter() { return lut(); }
    public RenderParams getEraser() { return child("eraser"); }
    public RenderParams getMagnifier() { return child("magnifier"); }
    public RenderParams getCursor() { return child("cursor"); }
    public RenderParams getBrightness() { return child("brightness"); }
    public RenderParams getContrast() { return child("contrast"); }
    public RenderParams getSaturation() { return child("saturation"); }
    public RenderParams getSharpen() { return child("sharpen"); }
    public RenderParams getHighlight() { return child("highlight"); }
    public RenderParams getShadow() { return child("shadow"); }
    public RenderParams getVignette() { return child("vignette"); }
    public RenderParams getWarmth() { return child("warmth"); }
    public RenderParams getBaseFlags() { return bitmap(); }
    public RenderParams getAdjustFlags() { return adjust(); }
    public RenderParams getBlurFlags() { return getBlur(); }
    public RenderParams getFilterFlags() { return lut(); }
    public RenderParams getEffectFlags() { return cartoon(); }
    public RenderParams getEraserFlags() { return getEraser(); }
    public RenderParams getBlendFlags() { return blend(); }

    // values
    public void setEnabled(boolean v) { put("enabled", v); }
    public void setActive(boolean v) { put("active", v); }
    public void setLocked(boolean v) { put("locked", v); }
    public void setVisible(boolean v) { put("visible", v); }
    public void setInverted(boolean v) { put("inverted", v); }
    public void setValue(float v) { put("value", v); }
    public void setExtraValue(float v) { put("extraValue", v); }
    public void setSecondaryValue(float v) { put("secondaryValue", v); }
    public void setStrength(float v) { put("strength", v); }
    public void setProgress(float v) { put("progress", v); }
    public void setOpacity(float v) { put("opacity", v); }
    public void setBitmap(Bitmap v) { put("bitmap", v); }
    public void setLookupBitmap(Bitmap v) { put("lookup", v); }
    public void setRect(RectQuad v) { put("rect", v); }
    public void setBlendMode(Object v) { put("mode", v); }
    public void setMode(Object v) { put("mode", v); }
    public void setMaskType(TransitionType v) { put("transition", v); }
    public void setTransitionType(TransitionType v) { put("transition", v); }
    public void setOrder(int v) { put("order", v); }
    public void setBlurType(BlurType v) { put("blurType", v); }
    public void setShapeType(ShapeType v) { put("shapeType", v); }
    public void setMotionAngle(float v) { put("motionAngle", v); }
    public void setRotation(float v) { put("rotation", v); }
    public void setCenterX(int v) { put("centerX", v); }
    public void setCenterY(int v) { put("centerY", v); }
    public void setRadius(int v) { put("radius", v); }
    public void setX(int v) { put("x", v); }
    public void setY(int v) { put("y", v); }
    public void setWidth(int v) { put("width", v); }
    public void setHeight(int v) { put("height", v); }
    public void setColor(int v) { put("color", v); }
    public void setOffset(int v) { put("offset", v); }

    // change flags (the renderer re-reads a value only when its flag is set)
    public void setChanged(boolean v) { put("changed", v); }
    public void setValueChanged(boolean v) { put("valueChanged", v); }
    public void setSecondaryValueChanged(boolean v) { put("secondaryValueChanged", v); }
    public void setBitmapChanged(boolean v) { put("bitmapChanged", v); }
    public void setRectChanged(boolean v) { put("rectChanged", v); }
    public void setOrderChanged(boolean v) { put("orderChanged", v); }
    public void setStrengthChanged(boolean v) { put("strengthChanged", v); }
    public void setTypeChanged(boolean v) { put("typeChanged", v); }
    public void setEnabledChanged(boolean v) { put("enabledChanged", v); }
    public void setAngleChanged(boolean v) { put("angleChanged", v); }
    public void setShapeChanged(boolean v) { put("shapeChanged", v); }
    public void setCenterChanged(boolean v) { put("centerChanged", v); }
    public void setRadiusChanged(boolean v) { put("radiusChanged", v); }
    public void setLookupChanged(boolean v) { put("lookupChanged", v); }
    public void setProgressChanged(boolean v) { put("progressChanged", v); }
    public void setModeChanged(boolean v) { put("modeChanged", v); }
    public void setOpacityChanged(boolean v) { put("opacityChanged", v); }
    public void setVisibleChanged(boolean v) { put("visibleChanged", v); }
    public void setColorChanged(boolean v) { put("colorChanged", v); }
    public void setSizeChanged(boolean v) { put("sizeChanged", v); }
    public void setPositionChanged(boolean v) { put("positionChanged", v); }
    public void setTransitionChanged(boolean v) { put("transitionChanged", v); }

    @Override
    public String toString() {
        return values + (children.isEmpty() ? "" : children.toString());
    }
}
