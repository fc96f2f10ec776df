/*
 * Carries a story's overall settings (duration, background colour, frame rate, size and name) and
 * converts them to and from a JSON object with matching keys.
 */
package com.ellevan.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryMeta {

    public float duration;
    public int backgroundColor;
    public int frameRate;
    public int width;
    public int height;
    public String name;

    public static StoryMeta fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            StoryMeta storyMeta = new StoryMeta();
            // Missing integers read as 0 and a missing name as empty, but a missing duration reads
            // as NaN. toJson then throws on its first put, so the exception is logged and no keys
            // are written.
            storyMeta.duration = (float) json.optDouble("duration");
            storyMeta.backgroundColor = json.optInt("backgroundColor");
            storyMeta.frameRate = json.optInt("frameRate");
            storyMeta.name = json.optString("name");

            storyMeta.width = json.optInt("width");
            storyMeta.height = json.optInt("height");
            return storyMeta;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("duration", duration);
            json.put("backgroundColor", backgroundColor);
            json.put("frameRate", frameRate);
            json.put("name", name);
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
