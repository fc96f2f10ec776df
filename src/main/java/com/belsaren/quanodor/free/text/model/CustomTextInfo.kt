/*
 * Holds one piece of styled text (string, color, background flag and font id) as a value that can
 * go through a Parcel. writeToParcel and the Parcel constructor must use the same field order, and
 * equals and hashCode both compare all four fields.
 */
package com.belsaren.quanodor.free.text.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class CustomTextInfo(val text: String, val color: Int, val hasBackground: Boolean,
                          val fontId: Int) : Parcelable {

    override fun toString(): String {
        // Only the text is shown, in brackets, so two values that differ only in style print the
        // same.
        return "[$text]"
    }

    /** A copy with the same values, callable from Java. */
    fun copy(): CustomTextInfo = copy(text = text)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeInt(color)
        // The Boolean is stored as the int 1 or 0, and the Parcel constructor turns it back by
        // comparing with 1.
        writeInt(if (hasBackground) 1 else 0)
        writeInt(fontId)
    }

    override fun equals(other: Any?): Boolean {
        if (other is CustomTextInfo) {
            if (TextUtils.equals(text, other.text) && color == other.color
                    && hasBackground == other.hasBackground
                    && fontId == other.fontId) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + color
        result = 31 * result + hasBackground.hashCode()
        result = 31 * result + fontId
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomTextInfo> = object : Parcelable.Creator<CustomTextInfo> {
            override fun createFromParcel(source: Parcel): CustomTextInfo = CustomTextInfo(source)
            override fun newArray(size: Int): Array<CustomTextInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a null string becomes empty text.
     */
    constructor(source: Parcel) : this(
            source.readString()?: "",
            source.readInt(),
            1 == source.readInt(),
            source.readInt()
    )
}
