/*
 * Holds the settings of one blur effect (type, strength, motion angle, centre, radius and shape
 * angle). It converts them to and from a JSONObject and copies them between instances. Equality
 * depends on the effect: LINE and RADIAL compare the geometry fields, BLUR_MOTION compares
 * blurAngle, and every other type compares only size and type. An ORIGINAL bean also counts as
 * equal to null.
 */
package com.fennomex.camera.lite.cutout.ui.blur;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BlurBean {
    public float angle;
    public int size;
    public int blurAngle;
    public int centerX;
    public int centerY;
    public int radius;
    private final boolean disabled = false;
    /**
     * Starting strength. The constructor uses it, fromJson uses it when "size" is absent, and
     * copyFrom(null) resets to it.
     */
    public int defaultSize = 10;
    public @BlurType int type = BlurType.ORIGINAL;

    public BlurBean() {
        size = defaultSize;
    }

    /**
     * Source-only int constants for the type field. Values 0 to 6 are effect kinds. 101 and 102
     * are the shape kinds that equals compares geometrically.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BlurType {
        int ORIGINAL = 0;
        int GAUSSIAN_BLUR = 1;
        int BLUR_MOTION = 2;
        int RADIAL_SPIN = 3;
        int RADIAL_ZOOM = 4;
        int PIXELATION = 5;
        int BOKEN = 6;

        int RADIAL = 101;
        int LINE = 102;
    }

    /**
     * Writes every field except defaultSize under short keys. A non-finite angle makes put throw;
     * the exception is swallowed, so the object comes back without "angle".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("size", size);
            json.put("blur_angle", blurAngle);
            json.put("c_x", centerX);
            json.put("c_y", centerY);
            json.put("radius", radius);
            json.put("angle", angle);
        } catch (JSONException e) {
        }
        return json;
    }


    /**
     * Missing int keys read as 0 and a missing size reads as defaultSize (10). A missing "angle"
     * gives NaN, because Android's optDouble returns NaN by default.
     */
    public static BlurBean fromJson(JSONObject json) {
        if (json == null) return null;
        BlurBean bean = new BlurBean();
        bean.type = json.optInt("type",0);
        bean.size = json.optInt("size", bean.defaultSize);
        bean.blurAngle = json.optInt("blur_angle");
        bean.centerX = json.optInt("c_x");
        bean.centerY = json.optInt("c_y");
        bean.radius = json.optInt("radius");
        bean.angle = (float) json.optDouble("angle");
        return bean;
    }

    /**
     * With null, only size and type are reset. The centre, radius and angles keep their old
     * values.
     */
    public void copyFrom(BlurBean bean) {
        if (bean == null) {
            size = defaultSize;
            type = BlurBean.BlurType.ORIGINAL;
            return;
        }
        this.size = bean.size;
        this.type = bean.type;
        this.blurAngle = bean.blurAngle;
        this.centerX = bean.centerX;
        this.centerY = bean.centerY;
        this.radius = bean.radius;
        this.angle = bean.angle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only this bean's type is checked here, so an ORIGINAL bean equals null but null.equals
        // is never reached the other way.
        if (type == BlurType.ORIGINAL && o == null) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) return false;
        BlurBean bean = (BlurBean) o;
        // The switch runs on this bean's type, and each branch compares type too. For example, a
        // LINE bean never equals a RADIAL bean with identical geometry.
        switch (type) {
            case BlurType.LINE:
            case BlurType.RADIAL:
                return (size == bean.size &&
                        type == bean.type &&
                        centerX == bean.centerX &&
                        centerY == bean.centerY &&
                        radius == bean.radius &&
                        Float.compare(bean.angle, angle) == 0);
            case BlurType.BLUR_MOTION:
                return (type == bean.type &&
                        size == bean.size &&
                        blurAngle == bean.blurAngle);
            default:
                return size == bean.size &&
                        type == bean.type;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, type, centerX, centerY, radius, angle);
    }



    /**
     * Starts from a fresh bean (size 10, type ORIGINAL) and overwrites every copied field, so
     * defaultSize stays at its initial value.
     */
    public BlurBean copy() {
        BlurBean bean = new BlurBean();
        bean.size = size;
        bean.type = type;
        bean.blurAngle = blurAngle;
        bean.centerX = centerX;
        bean.centerY = centerY;
        bean.radius = radius;
        bean.angle = angle;
        return bean;
    }

    /**
     * Delegates to Object, so the result shows the class name and hash rather than the settings.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
