/*
 * Carries the media picker's options (video filter, counts, capture and sticker switches, trim
 * operation, next flag) through a Parcel so they can sit in a Bundle such as fragment arguments.
 * The writer and the private reading constructor must handle the fields in the same order.
 * Booleans travel as ints: 1 for true, 0 for false.
 */
package com.belsaren.quanodor.gallery.model

import android.os.Parcel
import android.os.Parcelable
import com.belsaren.quanodor.free.community.activity.TrimOperation

data class MediaSelectConfig(
    val isVideoFilter: Boolean = false,
    val selectedCount: Int = 0,
    val maxSelectCount: Int = 3,
    val captureEnable: Boolean = false,
    val stickerEnable: Boolean = false,
    val operation: TrimOperation? = null,
    val hasNext: Boolean = false
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, and any non-zero int becomes
     * true.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readParcelable(MediaSelectConfig::class.java.classLoader),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isVideoFilter) 1 else 0)
        parcel.writeInt(selectedCount)
        parcel.writeInt(maxSelectCount)
        parcel.writeInt(if (captureEnable) 1 else 0)
        parcel.writeInt(if (stickerEnable) 1 else 0)
        // A null operation is written as well, and it reads back as null.
        parcel.writeParcelable(operation, flags)
        parcel.writeInt(if (hasNext) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaSelectConfig> {
        override fun createFromParcel(parcel: Parcel): MediaSelectConfig {
            return MediaSelectConfig(parcel)
        }

        override fun newArray(size: Int): Array<MediaSelectConfig?> {
            return arrayOfNulls(size)
        }
    }
}
