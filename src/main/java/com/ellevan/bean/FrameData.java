package com.ellevan.bean;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bounds are stored as a rectangle, while the JSON carries center and size.
 */
public class FrameData {

    public RectF bounds;
    public float angle;
    public float alpha;
    public float borderWidth;
    public int borderColor;
    public int backgroundColor;
    public CornerRadius cornerRadius;

    @Override
    public String toString() {
        return "(rectF=" + bounds + ";angle" + angle + ";alpha" + alpha + ";borderWidth" + borderWidth + ")";
    }

    /**
     * The center and size arrays must be present. A missing angle or borderWidth becomes 0, a
     * missing alpha 1 (opaque), and missing colours become 0. Example: center [100,50] and size
     * [40,20] give left 80, top 40, right 120, bottom 60.
     */
    public static FrameData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            FrameData frameData = new FrameData();
            frameData.angle = (float) json.optDouble("angle", 0.0);
            frameData.alpha = (float) json.optDouble("alpha", 1.0);
            frameData.borderWidth = (float) json.optDouble("borderWidth", 0.0);
            frameData.borderColor = json.optInt("borderColor");
            frameData.backgroundColor = json.optInt("backgroundColor");
            JSONArray center = json.optJSONArray("center");
            float centerX = (float) center.optDouble(0);
            float centerY = (float) center.optDouble(1);
            JSONArray size = json.optJSONArray("size");
            float sizeX = (float) size.optDouble(0);
            float sizeY = (float) size.optDouble(1);
            frameData.bounds = new RectF();
            frameData.bounds.set(centerX - sizeX / 2, centerY - sizeY / 2, centerX + sizeX / 2
                    , centerY + sizeY / 2);
            frameData.cornerRadius = CornerRadius.fromJson(json.optJSONObject("cornerRadius"));
            return frameData;
        }
    }

    /**
     * Inverse of fromJson: size is right minus left, and center is left plus half the size. A
     * null cornerRadius is left out, as fromJson reads it. A NaN value throws inside the try,
     * which leaves the later keys unwritten.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("angle", angle);
            json.put("alpha", alpha);
            json.put("borderWidth", borderWidth);
            json.put("borderColor", borderColor);
            json.put("backgroundColor", backgroundColor);

            float sizeX = bounds.right - bounds.left;
            float sizeY = bounds.bottom - bounds.top;
            JSONArray sizeArray = new JSONArray();
            sizeArray.put(sizeX);
            sizeArray.put(sizeY);
            json.put("size", sizeArray);

            JSONArray centerArray = new JSONArray();
            float centerX = bounds.left + sizeX / 2;
            float centerY = bounds.top + sizeY / 2;
            centerArray.put(centerX);
            centerArray.put(centerY);
            json.put("center", centerArray);

            json.put("cornerRadius", cornerRadius == null ? null : cornerRadius.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
