/*
 * Holds one text layer: its text, source type, font size, style, frame and optional show and hide
 * animations, all read from JSON by parse. For date source types, parse replaces the text with the
 * current date from Calendar. toJson writes only the textData block and leaves the animations out;
 * updateAnimations can attach them again from a separate object. copy gives a shallow clone, so
 * the copy shares style, frame and animations with the original.
 */
package com.ellevan.bean;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TextData implements Cloneable {

    /**
     * Maps a 1-based month number to a three-letter English abbreviation. Any value outside 1 to
     * 12 gives an empty string.
     */
    private static String monthAbbreviation(int month) {
        switch (month) {

            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }

    public String text;
    public String sourceType;
    public float fontSize;
    public TextStyle style;
    public FrameData frame;
    public ElementAnimation showAnimation;
    public ElementAnimation hideAnimation;

    /**
     * Returns null for a null object. Animations are read from the top level. Text, font size,
     * style and frame come from the nested textData object, which must be present. A missing
     * fontSize gives NaN from optDouble.
     */
    public static TextData parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        TextData data = new TextData();
        JSONObject show = object.optJSONObject("showAnimation");
        if (show != null) {
            // The parser gets true for the show animation and false for the hide animation.
            data.showAnimation = ElementAnimationParser.parse(show, true);
        }
        JSONObject hide = object.optJSONObject("hideAnimation");
        if (hide != null) {
            data.hideAnimation = ElementAnimationParser.parse(hide, false);
        }
        JSONObject textData = object.optJSONObject("textData");
        data.sourceType = textData.optString("sourceType");
        data.text = textData.optString("text");
        data.text = resolveText(data.sourceType, data.text);
        data.fontSize = (float) textData.optDouble("fontSize");
        data.style = TextStyle.parse(textData.optJSONObject("style"));
        data.frame = FrameData.fromJson(textData.optJSONObject("frame"));
        return data;
    }

    /**
     * Animations are not written, so parsing this output gives a TextData without them.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject objData = new JSONObject();
            objData.put("sourceType", sourceType);
            objData.put("text", text);
            objData.put("fontSize", fontSize);
            objData.put("style", style.toJson());
            objData.put("frame", frame.toJson());
            object.put("textData", objData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * A missing key clears that animation to null rather than keeping the old one. A null json
     * leaves both animations unchanged.
     */
    public void updateAnimations(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject show = json.optJSONObject("showAnimation");
        showAnimation = show == null ? null : ElementAnimationParser.parse(show, true);
        JSONObject hide = json.optJSONObject("hideAnimation");
        hideAnimation = hide == null ? null : ElementAnimationParser.parse(hide, false);
    }

    /**
     * Keeps the text for "input", "static" and any unrecognised type, including the empty string
     * that a missing key gives. Date types use unpadded numbers: with day 5 of month 3,
     * dayMonthYear gives "5.3." followed by the year, and monthDay gives "3.5".
     */
    private static String resolveText(String sourceType, String text) {
        switch (sourceType) {
            case "input":
                break;
            case "dayMonthYear":
                text = currentDay() + "." + currentMonth() + "." + currentYear();
                break;
            case "monthDayYear":
                text = currentMonth() + "." + currentDay() + "." + currentYear();
                break;
            case "yearMonthDay":
                text = currentYear() + "." + currentMonth() + "." + currentDay();
                break;
            case "monthDay":
                text = currentMonth() + "." + currentDay();
                break;
            case "yearMonthDaySlash":
                text = currentYear() + "/" + currentMonth() + "/" + currentDay();
                break;
            case "yearMonthWord":
                Calendar instance = Calendar.getInstance();
                // Calendar.MONTH counts from zero, so March is 2 and becomes 3 here, which looks
                // up "Mar".
                int month = instance.get(Calendar.MONTH) + 1;
                text = currentYear() + "." + monthAbbreviation(month);
                break;
            case "day":
                text = currentDay();
                break;
            case "static":
                break;
        }
        return text;
    }

    private static String currentMonth() {
        Calendar instance = Calendar.getInstance();
        int month = instance.get(Calendar.MONTH) + 1;
        return String.valueOf(month);
    }

    private static String currentYear() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    private static String currentDay() {
        Calendar instance = Calendar.getInstance();
        int day = instance.get(Calendar.DATE);
        return String.valueOf(day);
    }

    public boolean hasAnimation() {
        return showAnimation != null || hideAnimation != null;
    }

    /**
     * True when either animation works at the "character" level. A null animation is skipped.
     */
    public boolean hasCharacterAnimation() {
        if (showAnimation != null && "character".equals(showAnimation.getAnimationLevel())) {
            return true;
        }
        return hideAnimation != null && "character".equals(hideAnimation.getAnimationLevel());
    }

    /**
     * Object.clone copies only fields, so the copy shares style, frame and animation objects with
     * this one. If cloning fails, this same instance is returned.
     */
    public TextData copy() {
        try {
            TextData copy = (TextData) clone();
            return copy;
        } catch (CloneNotSupportedException e) {
        }
        return this;
    }

    @Override
    public String toString() {
        return "[sourceType=" + sourceType + ";text=" + text + ";fontSize=" + fontSize
                + ";style=" + style + ";frame=" + frame + "]";
    }
}
