/*
 * Wraps a single optional address string so it can be compared, hashed and passed between Android
 * components as a Parcelable, with that one string as the whole parcel.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class CommunityLocation(private var address: String? = null) : Parcelable {

    fun getAddress() = address

    /**
     * Reads nothing from the JSON argument, so an object built this way always has a null address.
     */
    constructor(json: JSONObject?) : this()

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true

            other is CommunityLocation -> address == other.address

            else -> false
        }
    }

    override fun hashCode(): Int {
        return address?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CommunityLocation(address=$address)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(address)
        }
    }

    class LocationCreator : Parcelable.Creator<CommunityLocation> {

        override fun createFromParcel(source: Parcel): CommunityLocation {
            source.run {
                return CommunityLocation(readString())
            }
        }

        override fun newArray(size: Int): Array<CommunityLocation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityLocation> = LocationCreator()
    }

}
