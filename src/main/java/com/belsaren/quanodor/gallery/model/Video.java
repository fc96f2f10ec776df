package com.belsaren.quanodor.gallery.model;

import android.content.Context;
import android.os.Parcel;

import java.util.Locale;

/**
 * A video read from the MediaStore; the same bean as {@link Picture}, with its duration shown as
 * the title.
 */
public class Video extends Picture {

    public Video() {
    }

    public Video(Context context) {
        super(context);
    }

    protected Video(Parcel in) {
        super(in);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    protected Picture newFromParcel(Parcel parcel) {
        return new Video(parcel);
    }

    @Override
    public Video copy() {
        return (Video) super.copy();
    }

    /** The duration as m:ss, e.g. 75000 ms gives "1:15". */
    public String getTitle() {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
