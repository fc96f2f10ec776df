/*
 * Describes one image filter. A JSON constructor fills the catalog fields, and loadConfigFile
 * later reads the type and strength from a downloaded config file. Parcelable support moves the
 * catalog and download fields between components. Two filters are equal when their id and name
 * match, and hashCode uses the same two fields. The lutData array starts null and is filled by
 * LutFilter's background load, so every LutFilter built on the same Filter object shares those
 * bytes.
 */
package com.camera.lite.business.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * 滤镜
 */
public class Filter implements Parcelable {
    public int filterType = 0;
    public int filterId;
    public String filterName;
    public String shortcut;
    public int localDrawableId;
    public String previewUrl;
    public String zipUrl;
    public float percent;
    public String shaderCode;
    public int fromSource;
    public String onLineFilterPath;
    public String onLinePreviewPath;
    public boolean isPayed;
    public int price;
    public int iconStatus;

    public String group;
    public int index;
    public boolean isNew;
    public int sortOrder;
    public int downloadState = FilterDownloadState.NONE;

    /**
     * Defaults to 1 for filters made with the no-arg constructor; the JSON constructor overwrites
     * it and yields 0 when the key is missing.
     */
    public int resourceType = 1;
    public String fileMd5;

    /**
     * Decoded LUT bytes, one per color channel per point; null until LutFilter stores LutLoader's
     * result here.
     */
    public byte[] lutData = null;

    public @interface FilterDownloadState {
        int NONE = -1;
        int LOADING = 1;
        int SUCCESS = 2;
        int FAILED = 3;
        int RETRY = 4;
    }

    public Filter() {
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so {"id":7,"isPayed":1}
     * gives filterId 7, isPayed true, price 0 and an empty name. A null object returns at once and
     * leaves every field at its default, index and group included.
     */
    public Filter(JSONObject jsonObject, int index, String group) {
        if (jsonObject == null) {
            return;
        }
        this.index = index;
        this.group = group;
        this.filterId = jsonObject.optInt("id");
        this.filterName = jsonObject.optString("name");

        this.previewUrl = jsonObject.optString("previewUrl");
        this.zipUrl = jsonObject.optString("zipUrl");
        this.fileMd5 = jsonObject.optString("fileMd5");

        // Only the value 1 counts as paid; 0, 2 or a missing key give false.
        this.isPayed = jsonObject.optInt("isPayed") == 1;
        this.price = jsonObject.optInt("price");
        this.iconStatus = jsonObject.optInt("iconStatus");
        this.fromSource = 1;
        this.resourceType = jsonObject.optInt("resourceType");
    }

    @Override
    public String toString() {
        return "Filter{" +
                "id=" + filterId +
                ", name='" + filterName + '\'' +
                ", type='" + filterType + '\'' +
                ", shortcut='" + shortcut + '\'' +
                ", group='" + group + '\'' +
                ", localDrawableId=" + localDrawableId +
                ", onLineFilterPath='" + onLineFilterPath + '\'' +
                ", onLinePreviewPath='" + onLinePreviewPath + '\'' +
                ", shaderCode='" + shaderCode + '\'' +
                ", fromSource=" + fromSource +
                '}';
    }

    /**
     * Sets filterType and percent from the JSON file; a null file changes nothing, and a read or
     * parse failure is printed and leaves percent as it was.
     */
    public void loadConfigFile(File file) {
        if (file == null) return;
        String text;
        try {
            text = FileUtils.readFileToString(file, Charset.forName("utf8"));
            JSONObject jsonObject = new JSONObject(text);
            filterType = jsonObject.optInt("type");
            percent = 0.75f;
            // percent is stored as 0–100 and converted to 0–1: 40 gives 0.4, while 150 or -5 is
            // replaced by 75 and gives 0.75. A missing or non-integer key makes getInt throw,
            // keeping the 0.75 set above.
            try {
                int p = jsonObject.getInt("percent");
                if (p < 0 || p > 100) {
                    p = 75;
                }
                percent = p / 100.0f;
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Filter) {
            Filter f = (Filter) obj;
            if (f.filterId == this.filterId && (f.filterName == null ? this.filterName == null : f.filterName.equals(this.filterName))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal filters hash alike; id 3 with name "A"
        // gives 31*3 + 65 = 158.
        return 31 * filterId + (filterName == null ? 0 : filterName.hashCode());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or adding a
     * field on one side only shifts every later value. Booleans travel as ints where 1 means true.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            Filter filter = new Filter();
            filter.filterId = source.readInt();
            filter.localDrawableId = source.readInt();
            filter.filterName = source.readString();
            filter.group = source.readString();
            filter.shortcut = source.readString();
            filter.fromSource = source.readInt();
            filter.onLineFilterPath = source.readString();
            filter.onLinePreviewPath = source.readString();
            filter.previewUrl = source.readString();
            filter.zipUrl = source.readString();
            filter.isPayed = source.readInt() == 1;
            filter.price = source.readInt();
            filter.iconStatus = source.readInt();
            filter.index = source.readInt();
            filter.isNew = source.readInt() == 1;
            filter.sortOrder = source.readInt();
            filter.downloadState = source.readInt();
            filter.resourceType = source.readInt();
            return filter;
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * filterType, percent, shaderCode, fileMd5 and lutData are not written, so a filter rebuilt
     * from a Parcel has their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterId);
        dest.writeInt(localDrawableId);
        dest.writeString(filterName);
        dest.writeString(group);
        dest.writeString(shortcut);
        dest.writeInt(fromSource);
        dest.writeString(onLineFilterPath);
        dest.writeString(onLinePreviewPath);

        dest.writeString(previewUrl);
        dest.writeString(zipUrl);
        dest.writeInt(isPayed ? 1 : 0);
        dest.writeInt(price);
        dest.writeInt(iconStatus);
        dest.writeInt(index);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(sortOrder);
        dest.writeInt(downloadState);
        dest.writeInt(resourceType);
    }
}
