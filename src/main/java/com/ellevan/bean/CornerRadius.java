/*
 * Holds four corner radii and reads and writes them as a JSON object keyed topLeft, topRight,
 * bottomLeft and bottomRight; FrameData keeps one as its cornerRadius.
 */
package com.ellevan.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CornerRadius {

    public float topLeft;
    public float topRight;
    public float bottomLeft;
    public float bottomRight;

    public static CornerRadius fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            CornerRadius cornerRadius = new CornerRadius();
            // optDouble without a fallback gives NaN for a missing key, so an absent corner reads
            // as NaN, not 0.
            cornerRadius.topLeft = (float) json.optDouble("topLeft");
            cornerRadius.topRight = (float) json.optDouble("topRight");
            cornerRadius.bottomLeft = (float) json.optDouble("bottomLeft");
            cornerRadius.bottomRight = (float) json.optDouble("bottomRight");
            return cornerRadius;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A NaN radius makes put throw; the exception is logged and the later keys stay
            // unwritten.
            json.put("topLeft", topLeft);
            json.put("topRight", topRight);
            json.put("bottomLeft", bottomLeft);
            json.put("bottomRight", bottomRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
