/*
 * Holds the MediaStore fields of one media item and moves them between components as a Parcelable.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them. copy
 * reuses that pair: it writes this item into a fresh parcel and reads it back through
 * newFromParcel, which subclasses override to return their own class. The getters derive display
 * values from the raw fields, such as the shown time, the date title and the Uri an image loader
 * reads. Equality and hashing go by path, and fall back to the id when the path is null.
 */
package com.belsaren.quanodor.gallery.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One media item read from the MediaStore: a photo, and the base of {@link Video} and
 * {@link AlbumItem}, which share its fields. Two pictures are equal when their paths are equal.
 */
public class Picture implements Parcelable, Serializable {
    public long id;
    public String name;
    public String path;
    public String bucketName;
    public long bucketId;
    /**
     * Null when unknown; a parcel carries a null date as -1.
     */
    public Date date;
    public long size;
    public String mimeType;
    public int width;
    public int height;
    public long duration;
    public int count;
    public int type;
    public String thumbUrl;
    /**
     * 0 means unset, and getTime then falls back to the date.
     */
    public long time;
    public boolean selected;

    public Picture() {
    }

    /**
     * The context is not used; the item starts as empty as with the no-argument constructor.
     */
    public Picture(Context context) {
    }

    /**
     * Must read each field in the same order and type as writeToParcel writes it, because one
     * mismatch shifts every later field.
     */
    protected Picture(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        bucketName = in.readString();
        bucketId = in.readLong();
        // -1 marks a null date, matching writeToParcel.
        long d = in.readLong();
        date = d == -1 ? null : new Date(d);
        size = in.readLong();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        count = in.readInt();
        type = in.readInt();
        thumbUrl = in.readString();
        time = in.readLong();
        // Booleans travel as ints: 1 for true, 0 for false.
        selected = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeString(path);
        out.writeString(bucketName);
        out.writeLong(bucketId);
        out.writeLong(date == null ? -1 : date.getTime());
        out.writeLong(size);
        out.writeString(mimeType);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(duration);
        out.writeInt(count);
        out.writeInt(type);
        out.writeString(thumbUrl);
        out.writeLong(time);
        out.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    /**
     * A copy of the same class with the same field values, so a cached item is never handed out.
     */
    public Picture copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // Rewinding first makes reading start at the first field. The overridable
            // newFromParcel keeps a Video a Video and an AlbumItem an AlbumItem.
            return newFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool whether or not reading throws.
            parcel.recycle();
        }
    }

    /**
     * Subclasses return their own type here, which is what lets copy keep the class.
     */
    protected Picture newFromParcel(Parcel parcel) {
        return new Picture(parcel);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public long getBucketId() { return bucketId; }
    public void setBucketId(long bucketId) { this.bucketId = bucketId; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** The time shown for the item; set from the date added where a list is sorted by it. */
    public long getTime() { return time != 0 ? time : getAddedTime(); }
    public void setTime(long time) { this.time = time; }

    public long getAddedTime() {
        return date == null ? 0 : date.getTime();
    }

    /** The date title that lists group pictures under, e.g. "Mar 05, 2021". */
    public String getDateStr() {
        // A new formatter is made on each call, since SimpleDateFormat keeps state while it
        // formats. The month name follows the device locale.
        return date == null ? "" : new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    /** A remote picture's small image, shown while the full one loads. */
    public String getThumbnail() {
        return thumbUrl != null ? thumbUrl : path;
    }

    /** What an image loader reads: a remote address, the MediaStore row, or the file. */
    public Uri getImageUri() {
        // Checked first, so a remote path wins even when an id is set.
        if (path != null && path.startsWith("http")) {
            return Uri.parse(path);
        }
        if (id > 0) {
            Uri base = this instanceof Video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return base.buildUpon().appendPath(String.valueOf(id)).build();
        }
        // With neither a remote path nor an id, this is the file itself, or null when there is no
        // path.
        return path == null ? null : Uri.fromFile(new File(path));
    }

    public Object getImageSource() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Picture)) return false;
        Picture other = (Picture) o;
        // Any two Pictures with the same path are equal, whatever their subclasses. When both
        // paths are null, the ids decide.
        return path == null ? other.path == null && id == other.id : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal paths hash the same, and with no path the id is the hash.
        return path == null ? (int) id : path.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + id + ", " + path + ")";
    }
}
