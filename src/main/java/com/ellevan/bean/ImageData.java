/*
 * Describes an image layer: its frame, source, filter, flip, brightness and contrast, plus
 * optional show, hide and inner animations. fromJson builds it from a template object. toJson
 * writes back the frame and settings but no animations, and neither bitmap is serialized.
 * updateAnimations refreshes only the animations from a fresh object.
 */
package com.ellevan.bean;

import android.graphics.Bitmap;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageData implements Cloneable {

    public FrameData frame;
    public String sourceType;
    public String interactionType;
    public String filterType;
    public String imagePath;
    public String imageName;
    public boolean flipped = false;
    public float brightness = 1f;
    public float contrast = 1f;

    /**
     * Decoded pixels held only at runtime; they are transient and toJson never writes them.
     */
    public transient Bitmap bitmap;
    public transient Bitmap previewBitmap;

    public ImageOrBlockAnimation showAnimation;
    public ImageOrBlockAnimation hideAnimation;
    public InnerAnimation innerAnimation;

    public static ImageData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageData imageData = new ImageData();
        imageData.sourceType = json.optString("sourceType");
        imageData.interactionType = json.optString("interactionType");
        imageData.filterType = json.optString("filterType");
        imageData.imagePath = json.optString("imagePath");
        // imageName is the last segment of imagePath; for example, a/b/photo.png gives photo.png,
        // and a missing path gives an empty name.
        imageData.imageName = new File(imageData.imagePath).getName();
        imageData.frame = FrameData.fromJson(json.optJSONObject("frame"));
        // The JSON key is isFlip, and toJson writes the same key.
        imageData.flipped = json.optBoolean("isFlip");
        imageData.brightness = (float) json.optDouble("brightness", 1.0);
        // Brightness above 2 is taken as a 0 to 255 value and rescaled to 0 to 2; for example, 255
        // becomes 2.0 and 127.5 becomes 1.0. Values up to 2 are kept as read.
        if (imageData.brightness > 2) {
            imageData.brightness = imageData.brightness / 255 * 2.0f;
        }
        imageData.contrast = (float) json.optDouble("contrast", 1.0);

        JSONObject animJson = json.optJSONObject("showAnimation");
        imageData.showAnimation = animJson == null
                ? null
                : new ImageOrBlockAnimation(animJson);
        JSONObject hideAnimJson = json.optJSONObject("hideAnimation");
        imageData.hideAnimation = hideAnimJson == null
                ? null
                : new ImageOrBlockAnimation(hideAnimJson);
        JSONObject innerAnimJson = json.optJSONObject("innerAnim");
        imageData.innerAnimation = innerAnimJson == null
                ? null
                : new InnerAnimation(innerAnimJson);
        return imageData;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sourceType", sourceType);
            json.put("interactionType", interactionType);
            json.put("filterType", filterType);
            json.put("imagePath", imagePath);
            // imageName is written out, but fromJson ignores it and derives the name from
            // imagePath again.
            json.put("imageName", imageName);
            json.put("frame", frame.toJson());
            json.put("isFlip", flipped);
            json.put("brightness", brightness);
            json.put("contrast", contrast);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A shallow clone, so the frame, bitmaps and animations are shared with the original.
     */
    public ImageData copy() {
        try {
            return (ImageData) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    /**
     * A null argument changes nothing, while a missing key inside the argument clears that
     * animation.
     */
    public void updateAnimations(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject animJson = json.optJSONObject("showAnimation");
        showAnimation = animJson == null
                ? null
                : new ImageOrBlockAnimation(animJson);
        JSONObject hideAnimJson = json.optJSONObject("hideAnimation");
        hideAnimation = hideAnimJson == null
                ? null
                : new ImageOrBlockAnimation(hideAnimJson);
        JSONObject innerAnimJson = json.optJSONObject("innerAnim");
        innerAnimation = innerAnimJson == null
                ? null
                : new InnerAnimation(innerAnimJson);
    }

    @Override
    public String toString() {
        return "[sourceType=" + sourceType + ";filterType=" + filterType
                + ";imageName=" + imageName + ";frame=" + frame + "]";
    }
}
