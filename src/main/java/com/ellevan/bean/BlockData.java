/*
 * Holds a block layer's frame and its optional show and hide animations, which fromJson reads from
 * a JSON object. updateAnimations later replaces only the animations from another object and
 * leaves the frame as it is. toJson writes the frame alone, so animations are lost on a round trip
 * through it.
 */
package com.ellevan.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockData implements Cloneable {

    public FrameData frame;

    public ImageOrBlockAnimation showAnimation;
    public ImageOrBlockAnimation hideAnimation;

    public static BlockData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BlockData blockData = new BlockData();
        blockData.frame = FrameData.fromJson(json.optJSONObject("frame"));
        JSONObject animJson = json.optJSONObject("showAnimation");
        // A missing key yields null rather than an empty animation.
        blockData.showAnimation = animJson == null
                ? null
                : new ImageOrBlockAnimation(animJson);
        JSONObject hideAnimJson = json.optJSONObject("hideAnimation");
        blockData.hideAnimation = hideAnimJson == null
                ? null
                : new ImageOrBlockAnimation(hideAnimJson);
        return blockData;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("frame", frame.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A shallow clone, so the copy shares the same FrameData and animation objects: changing one
     * frame's fields changes the other's.
     */
    public BlockData copy() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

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
    }

    @Override
    public String toString() {
        return "[BlockData:frame=" + frame + "]";
    }
}
