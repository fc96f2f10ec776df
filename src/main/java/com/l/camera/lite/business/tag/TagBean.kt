/*
 * Holds a tag's id, name and mission flag, and carries them through an Android Parcel.
 * writeToParcel writes the id, then the name, then the flag as 1 or 0. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.l.camera.lite.business.tag

import android.os.Parcel
import android.os.Parcelable

class TagBean(private val id: Int, private val name: String, private val isMisson: Boolean = false) : Parcelable {
    /**
     * The read order must match writeToParcel; a null name string becomes "" and any nonzero int
     * becomes true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readInt() != 0) {
    }

    fun getTagName(): String {
        return name
    }

    fun isMission(): Boolean {
        return isMisson
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(if (isMisson) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TagBean(id=$id, name=$name, isMisson=$isMisson)"
    }

    companion object CREATOR : Parcelable.Creator<TagBean> {
        override fun createFromParcel(parcel: Parcel): TagBean {
            return TagBean(parcel)
        }

        override fun newArray(size: Int): Array<TagBean?> {
            return arrayOfNulls(size)
        }
    }
}
