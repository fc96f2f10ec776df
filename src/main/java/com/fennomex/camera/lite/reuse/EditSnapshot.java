/*
 * Holds the state of one edited background layer and converts it to and from JSON. toJson writes
 * the shared fields first. It then writes a part that depends on type: "1" and "2" write the
 * material's download URL, with a price for "1", while "0" and "3" write a fixed file name when a
 * bitmap is present. After that come the optional filter, the masks, the adjustments and the blur.
 * fromJson reverses this: it rebuilds a StickerInfo for material types and joins parent with the
 * stored name for file types. getPath, getId and isValid split the same way by type.
 */
package com.fennomex.camera.lite.reuse;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quanodor.EditRendererBean;
import quanodor.MaterialType;
import quanodor.StickerInfo;

public class EditSnapshot {
    /**
     * Type code as a string; the shown code treats "0" and "3" as file-backed and "1" and "2" as
     * material-backed, and any other value falls to the default branches.
     */
    public String type = "0";
    public StickerInfo material;
    public int flag = 0;
    public Bitmap background;
    public int width;
    public int height;
    public FilterItem filter;
    /**
     * toJson inverts this matrix whenever masks is non-null, so it must be set whenever masks is.
     */
    public Matrix transform;
    /**
     * Filled only by fromJson; toJson writes just the single filter field, never this list.
     */
    public List<FilterItem> filters;
    public List<StickerProp> masks;
    public EditRendererBean adjustments;
    public boolean visible = false;
    public BlurBean blur;
    public String path;
    public String backgroundName;
    /** The background holds paid content; how it is sized and scaled; its mask was edited. */
    public boolean custom;
    public int sizeMode;
    public int scaleMode;
    public boolean maskChanged;

    public EditSnapshot() {
    }

    public EditSnapshot(String type, String path) {
        this.type = type;
        this.path = path;
    }

    /**
     * For type "3" the path is taken from the material's file path, so info must be non-null in
     * that case.
     */
    public EditSnapshot(String type, StickerInfo info) {
        this.type = type;
        this.material = info;
        if ("3".equals(type)) {
            this.path = info.getFilePath();
        }

    }

    /**
     * Returns false as soon as one check fails: the material's file is missing, StickerProp
     * rejects the filter, or any mask is invalid. A null or empty mask list passes.
     */
    public boolean isValid() {
        if (material != null &&
                !StickerProp.isFileExists(material.getFilePath())) {
            return false;
        }

        if (!StickerProp.isFilterValid(filter)) {
            return false;
        }

        if (masks != null && !masks.isEmpty()) {
            for (StickerProp prop : masks) {
                if (!prop.isValid()) return false;
            }
        }

        return true;
    }


    /**
     * Only JSONException is caught, so a failure part-way returns an object holding just the keys
     * written up to that point.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", getId());
            obj.put("type", type);
            obj.put("flag", flag);
            obj.put("width", width);
            obj.put("height", height);
            switch (type) {
                case "1":
                case "2":
                    // material
                    obj.put("url", material.getDownloadUrl());
                    if (TextUtils.equals(type, "1")) {
                        obj.put("price", material.getPrice());
                    }
                    break;
                case "0":
                case "3":
                    if (background != null) {
                        // Also sets backgroundName as a side effect. The name is fixed, and
                        // fromJson later joins it with the parent directory to rebuild path.
                        backgroundName = "background.webp";
                        obj.put("name", backgroundName);
                    }
                    break;
                default:
                    break;
            }
            if (filter != null) {
                JSONArray filters = new JSONArray();
                JSONObject filterJSON = new JSONObject();
                filterJSON.put("id", filter.id);
                // The progress value is written under the key "process", not "progress".
                filterJSON.put("process", filter.progress);
                filterJSON.put("type", filter.type);
                filters.put(filterJSON);
                obj.put("filters", filters);
            }

            if (masks != null) {
                // Each mask gets its index and the inverse of transform. If transform cannot be
                // inverted, Matrix.invert leaves inverse unchanged, so the masks are written with
                // the identity matrix.
                Matrix inverse = new Matrix();
                transform.invert(inverse);
                JSONArray array = new JSONArray();
                int i = 0;
                for (StickerProp prop : masks) {
                    array.put(prop.toJson(i, inverse));
                    i++;
                }
                obj.put("masks", array);
            }
            if (adjustments != null) {
                JSONObject adjust = new JSONObject();
                adjust.put("brightness", adjustments.brightness);
                adjust.put("contrast", adjustments.contrast);
                adjust.put("saturation", adjustments.saturation);
                adjust.put("temperature", adjustments.temperature);
                adjust.put("sharpen", adjustments.sharpen);
                adjust.put("shadows", adjustments.shadows);
                adjust.put("hue", adjustments.hue);
                adjust.put("highlights", adjustments.highlights);
                obj.put("adjust", adjust);
            }

            if (blur != null) {
                obj.put("blur", blur.toJson());
            }

        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Returns null only for null input. Missing keys fall back through the opt getters: type
     * becomes "" and so takes the default branch, and flag, width and height become 0.
     */
    public static EditSnapshot fromJson(JSONObject obj, String parent) {
        if (obj == null) {
            return null;
        }
        EditSnapshot snapshot = new EditSnapshot();
        snapshot.type = obj.optString("type");

        snapshot.flag = obj.optInt("flag", 0);

        switch (snapshot.type) {
            case "1":
            case "2":
                // material
                String id = obj.optString("id");
                // The category id is fixed by type: 800000 for "1" and 2000000 for "2".
                int categoryId = 0;
                if ("1".equals(snapshot.type)) {
                    categoryId = 800000;
                } else if ("2".equals(snapshot.type)) {
                    categoryId = 2000000;
                }
                // The picture URL and the download URL both come from the one "url" key, because
                // toJson stores only the download URL.
                String pictureUrl = obj.optString("url");
                String downUrl = obj.optString("url");
                MaterialType materialType = MaterialType.NORMAL;
                // Defaults to 0 when absent, which is the case for type "2", since toJson writes a
                // price only for type "1".
                int price = obj.optInt("price");
                snapshot.material = new StickerInfo(id, 0, "", categoryId, "", "",
                        "", pictureUrl, downUrl, false, "", materialType, price);
                break;
            case "0":
            case "3":
                // For example, parent "/data/x" and name "background.webp" give
                // "/data/x/background.webp". If no name was stored because there was no bitmap,
                // optString returns "" and the path ends in "/".
                snapshot.path = parent + "/" + obj.optString("name");
                break;
            default:

                break;
        }
        snapshot.width = obj.optInt("width");
        snapshot.height = obj.optInt("height");

        JSONArray filters = obj.optJSONArray("filters");
        if (filters != null) {
            snapshot.filters = StickerProp.filtersFromJson(filters);
            // Only the first parsed filter becomes the active filter; an empty or null list leaves
            // filter null.
            if (snapshot.filters != null && snapshot.filters.size() > 0) {
                snapshot.filter = snapshot.filters.get(0);
            }
        }

        JSONObject adjust = obj.optJSONObject("adjust");
        if (adjust != null) {
            EditRendererBean bean = new EditRendererBean();
            bean.parseJson(adjust);
            snapshot.adjustments = bean;
        }

        JSONArray maskArray = obj.optJSONArray("masks");
        if (maskArray != null) {
            List<StickerProp> props = new ArrayList<>();
            // A mask that throws or parses to null is skipped, so the result may be shorter than
            // the stored array. When the key is present, the result is a list, possibly empty,
            // never null.
            for (int i = 0; i < maskArray.length(); i++) {
                try {
                    StickerProp prop = StickerProp.fromJson(
                            maskArray.optJSONObject(i), parent);
                    if (prop != null) {
                        props.add(prop);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            snapshot.masks = props;
        }
        JSONObject blurObj = obj.optJSONObject("blur");
        if (blurObj != null) {
            snapshot.blur = BlurBean.fromJson(blurObj);
        }

        return snapshot;
    }

    /**
     * Material types return the material's file path, or null when there is no material; file
     * types return path; any other type returns null.
     */
    public String getPath() {
        switch (type) {
            case "1":
            case "2":
                // material
                if (material != null) {
                    return material.getFilePath();
                }
                break;
            case "0":
            case "3":
                return path;
            default:
                break;
        }
        return null;
    }

    /**
     * A material's own id takes precedence. Otherwise the id follows the type: "1" or "2" gives
     * "0", "3" gives "local_gallery", and anything else, "0" included, gives "transparent_bg".
     */
    public String getId() {
        if (material != null) {
            return material.getId();
        } else {
            switch (type) {
                case "1":
                case "2":
                    return "0";
                case "3":
                    return "local_gallery";
                default:
                    return "transparent_bg";
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
