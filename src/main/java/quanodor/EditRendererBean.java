/*
 * Holds twelve colour adjustment values of one layer or background, with neutral defaults, and
 * copies, compares and serialises them. copyFrom is the one copying path, and copy builds on it.
 * isDefault compares against a fresh instance through equals. fromJson and toJson carry nine of
 * the twelve values, while equals compares all twelve and hashCode is taken from the JSON text.
 */
package quanodor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colour adjustment of a layer or of the background. 1 is the neutral value of brightness,
 * contrast, saturation, sharpen, shadows, highlights and exposure; 0 that of temperature, hue,
 * vignette, blur and grain.
 * ColorFilterFactory turns the values into the filter the canvas draws with.
 */
public class EditRendererBean {
    public float brightness = 1f;
    public float contrast = 1f;
    public float saturation = 1f;
    public float sharpen = 1f;
    public float shadows = 1f;
    public float highlights = 1f;
    public float temperature = 0f;
    public float hue = 0f;
    public float vignette = 0f;
    public float exposure = 1f;
    public float blur = 0f;
    public float grain = 0f;

    /**
     * A null source leaves every value as it is; all twelve fields are copied, including the three
     * that toJson leaves out.
     */
    public void copyFrom(EditRendererBean other) {
        if (other == null) {
            return;
        }
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        sharpen = other.sharpen;
        shadows = other.shadows;
        highlights = other.highlights;
        temperature = other.temperature;
        hue = other.hue;
        vignette = other.vignette;
        exposure = other.exposure;
        blur = other.blur;
        grain = other.grain;
    }

    public EditRendererBean copy() {
        EditRendererBean bean = new EditRendererBean();
        bean.copyFrom(this);
        return bean;
    }

    /** True while every value is neutral. */
    public boolean isDefault() {
        // The comparison uses == on floats, so a value that differs only slightly, such as
        // brightness 1.0000001f, already counts as changed.
        return equals(new EditRendererBean());
    }

    /** Reads the keys that EditSnapshot and StickerProp write; a missing key keeps its value. */
    public void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // optDouble returns the current value when the key is missing, so on an existing bean only
        // the keys present are overwritten; each double is narrowed to float.
        brightness = (float) obj.optDouble("brightness", brightness);
        contrast = (float) obj.optDouble("contrast", contrast);
        saturation = (float) obj.optDouble("saturation", saturation);
        temperature = (float) obj.optDouble("temperature", temperature);
        sharpen = (float) obj.optDouble("sharpen", sharpen);
        shadows = (float) obj.optDouble("shadows", shadows);
        hue = (float) obj.optDouble("hue", hue);
        highlights = (float) obj.optDouble("highlights", highlights);
        vignette = (float) obj.optDouble("vignette", vignette);
    }

    public void parseJson(JSONObject obj) {
        fromJson(obj);
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // put of a NaN or infinite float throws JSONException, and the catch then returns the
            // object with only the keys written before it.
            obj.put("brightness", brightness);
            obj.put("contrast", contrast);
            obj.put("saturation", saturation);
            obj.put("temperature", temperature);
            obj.put("sharpen", sharpen);
            obj.put("shadows", shadows);
            obj.put("hue", hue);
            obj.put("highlights", highlights);
            obj.put("vignette", vignette);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditRendererBean)) {
            return false;
        }
        EditRendererBean b = (EditRendererBean) o;
        // The float comparison is exact: NaN in any field makes a bean unequal even to itself,
        // while -0f and 0f compare equal.
        return brightness == b.brightness && contrast == b.contrast && saturation == b.saturation
                && sharpen == b.sharpen && shadows == b.shadows && highlights == b.highlights
                && temperature == b.temperature && hue == b.hue && vignette == b.vignette
                && exposure == b.exposure && blur == b.blur && grain == b.grain;
    }

    @Override
    public int hashCode() {
        // The hash comes from the JSON text, which leaves out exposure, blur and grain, so beans
        // that differ only in those share a hash.
        return toJson().toString().hashCode();
    }
}
