/*
 * Parses and serialises a text style: alignment and colour as integers, plus a font file name.
 * parse appends ".ttf" when it is missing, so "Title" becomes "Title.ttf". An empty or absent name
 * leaves fontName null. alignment and colorValue default to 0. The layout field is never read from
 * or written to JSON.
 */
package com.ellevan.bean;

import android.text.Layout;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextStyle implements Cloneable {

    public String fontName;
    public int alignment;
    public int colorValue;
    public Layout layout;

    public static TextStyle parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        TextStyle style = new TextStyle();
        style.alignment = object.optInt("alignment");
        style.colorValue = object.optInt("colorValue");
        String fontName = object.optString("fontName");
        String fn;
        if (!TextUtils.isEmpty(fontName)) {
            if (fontName.endsWith(".ttf")) {
                fn = fontName;
            } else {
                fn = fontName + ".ttf";
            }
            style.fontName = fn;
        }
        return style;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("alignment", alignment);
            object.put("colorValue", colorValue);
            object.put("fontName", fontName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
