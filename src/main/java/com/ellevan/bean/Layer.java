/*
 * Wraps one story layer whose type string, image, text or block, decides which of the three data
 * fields is filled. fromJson and toJson switch on that type in the same way. Image layers also
 * carry optional matrix values as a float array. updateData passes fresh animation JSON to
 * whichever child matches the type.
 */
package com.ellevan.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layer {

    public String type;
    public ImageData imageData;
    public TextData textData;
    public BlockData blockData;
    public float[] matrixValues;
    /**
     * index is neither read nor written by the JSON methods; only toString shows it.
     */
    public int index;

    public static Layer fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Layer layer = new Layer();
        layer.type = json.optString("type");
        // Any other type leaves all three data fields null; a missing type becomes an empty
        // string, which matches no case.
        switch (layer.type) {
            case "image":
                layer.imageData = ImageData.fromJson(json.optJSONObject("imageData"));
                JSONArray matrixValuesJson = json.optJSONArray("matrixValues");
                // Matrix values are kept only when the array has at least one entry, so an empty
                // array reads back as null.
                if (matrixValuesJson != null && matrixValuesJson.length() > 0) {
                    float[] matrixValues = new float[matrixValuesJson.length()];
                    for (int i = 0; i < matrixValuesJson.length(); i++) {
                        matrixValues[i] = (float) matrixValuesJson.optDouble(i);
                    }
                    layer.matrixValues = matrixValues;
                }
                break;
            case "text":
                layer.textData = TextData.parse(json.optJSONObject("textData"));
                break;
            case "block":
                layer.blockData = BlockData.fromJson(json.optJSONObject("blockData"));
                break;
        }
        return layer;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // type must be non-null here, because switching on a null String throws, and the child
            // for that type must be set.
            switch (type) {
                case "image":
                    json.put("imageData", imageData.toJson());
                    if (matrixValues != null) {
                        JSONArray matrixValuesJson = new JSONArray();
                        for (float value : matrixValues) {
                            matrixValuesJson.put(value);
                        }
                        json.put("matrixValues", matrixValuesJson);
                    }
                    break;
                case "text":
                    json.put("textData", textData.toJson());
                    break;
                case "block":
                    json.put("blockData", blockData.toJson());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void updateData(JSONObject json) {
        if (json == null) {
            return;
        }
        // The same rule applies here: the child matching type must exist.
        switch (type) {
            case "image":
                imageData.updateAnimations(json.optJSONObject("imageData"));
                break;
            case "text":
                textData.updateAnimations(json.optJSONObject("textData"));
                break;
            case "block":
                blockData.updateAnimations(json.optJSONObject("blockData"));
                break;
        }
    }

    @Override
    public String toString() {
        String childStr = null;
        // Block layers print with a null data part.
        switch (type) {
            case "image":
                childStr = imageData.toString();
                break;
            case "text":
                childStr = textData.toString();
                break;
        }
        return "[Layer:index=" + index + ";type" + type + ";data" + childStr + "]";
    }
}
