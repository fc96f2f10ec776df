/*
 * Turns a story template JSON object into a StoryTemplate that holds a project config and an
 * ordered layer list, and toJson writes it back out. parse checks the version first. Any version
 * other than "1.0.0" gives a template marked unsupported, with no config or layers. When
 * filterError is set, layer data is refreshed from the JSON string saved under originJson.
 * Otherwise the whole input is kept as that string, so output from toJson can later be parsed with
 * filterError to restore each layer.
 */
package com.ellevan.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryTemplate {
    public StoryMeta projectConfig;
    public List<Layer> layers;
    public String version;
    public String name;
    public String originJson; //原始 json 字符串
    public boolean loaded;
    public boolean unsupported;


    /**
     * Returns null for a null object. With filterError, the saved string is reparsed and its i-th
     * layer entry goes to updateData of the i-th parsed layer. A malformed string is swallowed,
     * and the layers parsed from object are kept.
     */
    public static StoryTemplate parse(JSONObject object, Boolean filterError) {
        if (object == null) {
            return null;
        }
        StoryTemplate template = new StoryTemplate();
        template.version = object.optString("version");
        if (isUnsupportedVersion(template.version)) {
            template.unsupported = true;
            return template;
        }
        JSONObject projectConfig = object.optJSONObject("projectConfig");
        StoryMeta meta = StoryMeta.fromJson(projectConfig);
        template.projectConfig = meta;

        JSONArray layers = object.optJSONArray("layers");
        // Stays null when the layers key is absent or is not an array, so callers get null rather
        // than an empty list.
        List<Layer> layerList = null;
        if (layers != null) {
            layerList = new ArrayList<>();
            for (int i = 0; i < layers.length(); i++) {
                Layer layer = Layer.fromJson(layers.optJSONObject(i));
                // Records the layer's 0-based position in the JSON array.
                layer.index = i;
                layerList.add(layer);
            }
        }
        template.layers = layerList;
        if (filterError) {  //用保存的原始 json 更新各图层数据
            if (object.has("originJson")) {
                try {
                    template.originJson = object.optString("originJson");
                    JSONObject originObject = new JSONObject(template.originJson);
                    JSONArray originLayers = originObject.optJSONArray("layers");
                    if (originLayers != null) {
                        for (int i = 0; i < originLayers.length(); i++) {
                            JSONObject layer = originLayers.optJSONObject(i);
                            template.layers.get(i).updateData(layer);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        } else {
            template.originJson = object.toString();
        }
        return template;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", version);
            obj.put("projectConfig", projectConfig.toJson());

            JSONArray layersArr = new JSONArray();
            for (Layer layer : layers) {
                layersArr.put(layer.toJson());
            }
            obj.put("layers", layersArr);
            obj.put("originJson", originJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Only the exact string "1.0.0" passes. A missing version reads as an empty string through
     * optString, so it counts as unsupported.
     */
    private static boolean isUnsupportedVersion(String version) {
        switch (version) {
            case "1.0.0":
                return false;
            default:
                return true;
        }
    }
}
