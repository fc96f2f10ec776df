package com.belsaren.quanodor.gallery.model;

import android.os.Parcel;

/**
 * One album (MediaStore bucket); the same bean as {@link Picture}. Its path is the path of its
 * cover, the newest image in the bucket, so the album's folder is that path's folder.
 */
public class AlbumItem extends Picture {

    public AlbumItem() {
    }

    protected AlbumItem(Parcel in) {
        super(in);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    @Override
    protected Picture newFromParcel(Parcel parcel) {
        return new AlbumItem(parcel);
    }

    @Override
    public AlbumItem copy() {
        return (AlbumItem) super.copy();
    }

    /** An album is known by its bucket, so its id is the bucket id. */
    @Override
    public void setBucketId(long bucketId) {
        super.setBucketId(bucketId);
        setId(bucketId);
    }

    /** An album is named after its bucket (MediaUtils.loadAlbums sets the name), so that is its bucket name. */
    @Override
    public String getBucketName() {
        return name;
    }

    public void setCoverPath(String coverPath) {
        setPath(coverPath);
    }

    public String getCoverPath() {
        return path;
    }

    public String getCover() {
        return path;
    }

    public String getImagePath() {
        return path;
    }
}
