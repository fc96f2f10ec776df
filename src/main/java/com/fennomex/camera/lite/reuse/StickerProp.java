/*
 * Holds one placed sticker layer, with its material, layer element, transform, size, masks and
 * filters, and converts it to and from JSON so an edit can be saved and restored. toJson writes a
 * numeric type code derived from the material type, then writes keys chosen by the layer's own
 * type. fromJson reads the same keys back, rebuilding a StickerInfo and a BackgroundLayerElement
 * and recursing into masks. isValid checks that the files and online filters a restored layer
 * depends on are still available, also recursing into masks.
 */
package com.fennomex.camera.lite.reuse;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quanodor.BrushParams;
import quanodor.EditRendererBean;
import quanodor.BackgroundLayerElement;
import quanodor.MaterialType;
import quanodor.OverlayParams;
import quanodor.StickerInfo;

public class StickerProp {
    /**
     * A marker annotation with no members, kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerForegroundType {

    }

    /**
     * toJson reads material and sticker before any null check, so both must be set before it is
     * called.
     */
    public StickerInfo material;
    public BackgroundLayerElement sticker;

    public Bitmap bitmap;
    /**
     * Set by toJson to the name written under the name key, e.g. sticker_3.webp for index 3;
     * fromJson instead joins that saved name onto stickerDir to form the path.
     */
    public String fileName;
    /**
     * Layer transform; toJson works on a copy, so appending the crop matrix leaves this one
     * unchanged.
     */
    public Matrix matrix;
    public int width;
    public int height;
    /**
     * Mask layers attached to this one; each is a full StickerProp that is saved, loaded and
     * validated recursively.
     */
    public List<StickerProp> masks;
    /**
     * toJson writes every entry, but isValid checks only the first one and fromJson copies only
     * the first one into sticker.filterItem.
     */
    public List<FilterItem> filters;

    public boolean flipH;
    public int maskMode; //当前是蒙版的时候，其本身所占的模式

    /**
     * Returns false at the first failed check: a missing material file, a missing first online
     * filter, or any invalid mask. A null material, filter list or mask list counts as valid.
     */
    public boolean isValid() {
        //如果在线资源文件丢失，就不能合理还原，视为无效
        if (material != null) {
            if (!isFileExists(material.getFilePath())) {
                return false;
            }
        }

        //在线滤镜在本地没有找到，视为无效
        if (filters != null && !filters.isEmpty()) {
            if (!isFilterValid(filters.get(0))) {
                return false;
            }
        }

        //任一蒙版无效也视为无效
        if (masks != null) {
            for (StickerProp mask : masks) {
                if (!mask.isValid()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only type 0 filters are looked up; other types and a null item pass. A failed lookup also
     * asks FilterManager to refresh its filters before returning false, so each failing check
     * repeats that request.
     */
    public static boolean isFilterValid(FilterItem filter) {
        if (filter != null) {
            if (filter.type == 0) {
                Filter onlineFilter = FilterManager.INSTANCE.findFilter(filter.id);
                if (onlineFilter == null || onlineFilter.onLineFilterPath == null || onlineFilter.onLineFilterPath.isEmpty()) {
                    //在线滤镜丢失，设置刷新在线数据
                    FilterManager.INSTANCE.refreshFilters(1);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null or empty path counts as missing without touching the file system.
     */
    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return new File(filePath).exists();
        }
    }

    /**
     * Codes 4 and 5 both map to LOCAL, and any unlisted code, including negatives, stays NORMAL.
     */
    public static MaterialType parseType(int type) {
        MaterialType materialType = MaterialType.NORMAL;
        switch (type) {
            case 0:
                materialType = MaterialType.NORMAL;
                break;
            case 1:
                materialType = MaterialType.CUTOUT_FOREGROUND;
                break;
            case 2:
                materialType = MaterialType.STATUS;
                break;
            case 3:
                materialType = MaterialType.TEXT;
                break;
            case 4:
            case 5:
                materialType = MaterialType.LOCAL;
                break;
            case 6:
                materialType = MaterialType.EFFECTS;
                break;
            case 7:
                materialType = MaterialType.MASK;
                break;
            default:
                break;

        }
        return materialType;
    }


    /**
     * Reverses parseType, except that LOCAL always gives 4, so a stored 5 is saved as 4 next time.
     * NORMAL and unlisted types give 0, and a null type throws NullPointerException in the switch.
     */
    public static int getTypeCode(MaterialType type) {
        int value = 0;

        switch (type) {
            case STATUS:
                value = 2;
                break;
            case CUTOUT_FOREGROUND:
                value = 1;
                break;
            case EFFECTS:
                value = 6;
                break;
            case TEXT:
                value = 3;
                break;
            case LOCAL:
                value = 4;
                break;
            case MASK:
                value = 7;
                break;
            default:
                break;
        }

        return value;

    }

    /**
     * index numbers the generated file names and seeds the mask indexes; cropMat is appended to
     * the transform of this layer and of every mask.
     */
    public JSONObject toJson(int index, Matrix cropMat) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", material.getId());
            // The saved sticker_type comes from the material type, while the switch below uses
            // sticker.type, so the two can differ: a layer loaded with code 5 writes sticker_type
            // 4 but still takes the case 5 branch.
            int type = getTypeCode(material.getStickerType());
            if (type == 7) {
                object.put("mask_mode", maskMode);
            }

            object.put("sticker_type", type);
            object.put("flag", sticker.flag);
            object.put("width", this.width);
            object.put("height", this.height);
            // Types 0 and 2 write classification index, URL and price; 1, 4 and 5 a generated file
            // name; 6 only the URL; 3 the text fields; 7 a URL, or a generated file name when
            // there is none. Other types write none of these keys.
            switch (sticker.type) {
                case 0:
                case 2:
                    object.put("one_classify_id", material.getIndex());
                    object.put("url", material.getDownloadUrl());
                    object.put("price", material.getPrice());
                    break;
                case 4:
                case 5:
                case 1:
                    fileName = "sticker_" + index + ".webp";
                    object.put("name", fileName);
                    break;
                case 6:
                    if (material != null) {
                        object.put("url", material.getDownloadUrl());
                    }
                    break;
                case 3:
                    if (sticker.text != null) {
                        JSONObject textObject = new JSONObject();
                        textObject.put("text", sticker.text.getText());
                        textObject.put("color", sticker.text.getColor());
                        textObject.put("has_bg", sticker.text.getHasBackground());
                        textObject.put("font_id", sticker.text.getFontId());
                        object.put("text", textObject);
                    }
                    break;
                case 7:
                    if (material == null || TextUtils.isEmpty(material.getDownloadUrl())) {
                        fileName = "mask_" + index + ".webp";
                        object.put("name", fileName);
                    } else {
                        object.put("url", material.getDownloadUrl());
                    }
                    break;
            }

            // postConcat applies cropMat after the layer's own transform.
            Matrix mat = new Matrix(matrix);
            mat.postConcat(cropMat);
            object.put("matrix", matrixToJson(mat));
            object.put("lock", sticker.lock ? 1 : 0);
            object.put("flip_h", sticker.flippable ? 1 : 0);

            JSONArray array = new JSONArray();
            if (filters != null && filters.size() > 0) {
                for (FilterItem filter : filters) {
                    JSONObject item = new JSONObject();
                    item.put("id", filter.id);
                    // Progress is stored under the key process, which filtersFromJson reads back.
                    item.put("process", filter.progress);
                    item.put("type", filter.type);
                    array.put(item);
                }

                object.put("filters", array);
            }

            if (sticker.rendererBean != null) {
                JSONObject adjust = new JSONObject();
                adjust.put("brightness", sticker.rendererBean.brightness);
                adjust.put("contrast", sticker.rendererBean.contrast);
                adjust.put("saturation", sticker.rendererBean.saturation);
                adjust.put("temperature", sticker.rendererBean.temperature);
                adjust.put("sharpen", sticker.rendererBean.sharpen);
                adjust.put("shadows", sticker.rendererBean.shadows);
                adjust.put("hue", sticker.rendererBean.hue);
                adjust.put("highlights", sticker.rendererBean.highlights);

                object.put("adjust", adjust);
            }

            if (sticker.blend != null) {
                JSONObject item = new JSONObject();
                // Blend fields are stored under other names: sizeY as brightness, count as edge,
                // sizeX as tone; fromJson reverses the same mapping.
                item.put("brightness", sticker.blend.sizeY);
                item.put("edge", sticker.blend.count);
                item.put("tone", sticker.blend.sizeX);

                object.put("blend", item);
            }

            if (sticker.overlay != null) {
                JSONObject item = new JSONObject();
                item.put("xmode", sticker.overlay.xmode);
                item.put("process", sticker.overlay.process);
                item.put("type", sticker.overlay.type);

                object.put("overlay", item);
            }

            if (sticker.blurBean != null) {
                object.put("blur", sticker.blurBean.toJson());
            }

            if (masks != null) {
                // Masks get indexes 100*index+1, 100*index+2 and so on; for layer 3 the first mask
                // gets 301, so a type 7 mask without a URL is named mask_301.webp.
                int baseIndex = 100 * index;
                JSONArray maskArray = new JSONArray();
                for (StickerProp prop : masks) {
                    JSONObject item = prop.toJson(++baseIndex, cropMat);
                    maskArray.put(item);
                }
                object.put("masks", maskArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null unless there are exactly 9 entries; a non-numeric entry becomes NaN through
     * optDouble.
     */
    public static Matrix jsonToMatrix(JSONArray array) {
        if (array == null || array.length() != 9) {
            return null;
        }

        float[] values = new float[9];
        Matrix matrix = new Matrix();

        for (int i = 0; i < values.length; ++i) {
            values[i] = (float) array.optDouble(i);
        }

        matrix.setValues(values);

        return matrix;
    }

    /**
     * Values are written in Matrix.getValues order, which is the order jsonToMatrix reads them
     * back in. JSONArray.put throws for NaN or infinite values, and that case returns null here.
     */
    public static JSONArray matrixToJson(Matrix matrix) {
        if (matrix == null) {
            return null;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (int i = 0; i < values.length; ++i) {
                array.put(values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = null;
        }

        return array;
    }

    /**
     * Missing keys fall back to the opt defaults: 0, false or an empty string. stickerDir is used
     * only to rebuild local file paths, for this layer and its masks.
     */
    public static StickerProp fromJson(JSONObject object, String stickerDir) {
        if (object == null) {
            return null;
        }

        StickerProp prop = null;
        if (object != null) {
            prop = new StickerProp();
            prop.width = object.optInt("width");
            prop.height = object.optInt("height");
            // A missing matrix or one of the wrong size leaves prop.matrix null.
            prop.matrix = StickerProp.jsonToMatrix(object.optJSONArray("matrix"));
            prop.flipH = object.optInt("flip_h") == 1;
            prop.maskMode = object.optInt("mask_mode");

            int type = object.optInt("sticker_type");
            String id = object.optString("id");

            String path = "";
            String url = "";
            String name = "";
            int index = 0;
            int price = 0;
            MaterialType materialType = parseType(type);
            // Types 1 and 4 rebuild the image path from stickerDir and the saved name, e.g.
            // stickerDir/sticker_3.webp; other types keep an empty path unless a type 7 entry has
            // no URL.
            switch (type) {
                case 1:
                case 4:
                    path = stickerDir + "/" + object.optString("name");
                    break;
                case 0:
                case 2:
                    index = object.optInt("one_classify_id");
                    url = object.optString("url");
                    name = object.optString("url");
                    price = object.optInt("price");
                    break;
                case 6:
                    url = object.optString("url");
                    break;
                case 3:
                    break;
                case 7:
                    url = object.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        path = stickerDir + "/" + object.optString("name");
                    }
                    break;
            }

            // Only id, index, url, name, path, material type and price come from the JSON; the
            // other constructor arguments are constants.
            prop.material = new StickerInfo(id, 0, "", index, "", "", "", url, name, false, path, materialType,price);

            prop.sticker = new BackgroundLayerElement();
            prop.sticker.flag = object.optInt("flag", 0);
            // sticker.type keeps the raw code read from JSON, so a later toJson takes the same
            // per-type branch.
            prop.sticker.type = type;
            prop.sticker.path = path;
            prop.sticker.id = id;
            prop.sticker.lock = object.optInt("lock") == 1;

            JSONObject obj = object.optJSONObject("adjust");
            if (obj != null) {
                EditRendererBean adjust = new EditRendererBean();
                adjust.fromJson(obj);
                prop.sticker.rendererBean = adjust;
            }

            obj = object.optJSONObject("blend");
            if (obj != null) {
                BrushParams blend = new BrushParams();
                prop.sticker.blend = blend;
                blend.sizeY = (float) obj.optDouble("brightness");
                blend.count = obj.optInt("edge");
                blend.sizeX = (float) obj.optDouble("tone");
            }

            obj = object.optJSONObject("text");
            if (obj != null) {
                CustomTextInfo text = new CustomTextInfo(obj.optString("text"), obj.optInt("color"),
                        obj.optBoolean("has_bg"), obj.optInt("font_id"));
                prop.sticker.text = text;
            }

            obj = object.optJSONObject("overlay");
            if (obj != null) {
                OverlayParams overlay = new OverlayParams();
                prop.sticker.overlay = overlay;
                overlay.type = obj.optInt("type");
                overlay.process = obj.optInt("process");
                overlay.xmode = obj.optInt("xmode");
                if (overlay.xmode == 0) {//xmode 为 0 时转换为新的类型
                    overlay.xmode = 1;
                    overlay.type = OverlayParams.convertType(overlay.type);
                }
            }

            // Only the first parsed filter becomes the layer's filterItem; an empty array leaves
            // it unset.
            JSONArray array = object.optJSONArray("filters");
            if (array != null) {
                prop.filters = filtersFromJson(array);
                if (prop.filters != null && prop.filters.size() > 0) {
                    prop.sticker.filterItem = prop.filters.get(0);
                }
            }

            obj = object.optJSONObject("blur");
            if (obj != null) {
                prop.sticker.blurBean = BlurBean.fromJson(obj);
            }

            // Each mask is parsed with the same directory. Entries that are not objects give null
            // and are skipped, and an exception from one mask drops only that mask.
            array = object.optJSONArray("masks");
            if (array != null) {
                List<StickerProp> list = new ArrayList<>();
                for (int j = 0; j < array.length(); ++j) {
                    try {
                        JSONObject item = array.optJSONObject(j);
                        StickerProp maskProp = StickerProp.fromJson(item, stickerDir);
                        if (maskProp != null) {
                            list.add(maskProp);
                        }
                    } catch (Exception e) {
                    }
                }

                prop.masks = list;
            }
        }

        return prop;
    }


    /**
     * A missing or non-numeric process gives a progress of 0.5. Type 0 ids are passed through
     * FilterManager.mapFilterId, and other ids are kept as read. A non-object entry leaves object
     * null; the resulting exception is caught and that entry is skipped.
     */
    public static List<FilterItem> filtersFromJson(JSONArray array) {
        if (array == null) {
            return null;
        }

        List<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONObject object = array.optJSONObject(i);
                FilterItem filter = new FilterItem();
                int id = object.optInt("id");
                try {
                    filter.progress = (float) object.getDouble("process");
                } catch (Exception e) {
                    filter.progress = 0.5f;
                }

                filter.type = object.optInt("type");
                if (filter.type == 0) {//在线滤镜
                    filter.id = FilterManager.INSTANCE.mapFilterId(id);
                } else {
                    filter.id = id;
                }

                list.add(filter);
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * Returns Object's default string, which names the class and the identity hash.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
