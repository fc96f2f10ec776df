/*
 * Holds a channel's id and name, treats two channels as equal only when both match, and passes
 * them through an Android Parcel by writing the id and then the name.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class CommunityChannel(private var channelId: String = "", private var channelName: String? = null) : Parcelable {

    /** The channel's name (the topic a content was published under). */
    fun getChannelName() = channelName

    /**
     * A null name equals only another null name, so two channels with the same id and different
     * names are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunityChannel) return false

        if (channelId != other.channelId) return false
        if (channelName != other.channelName) return false

        return true
    }

    /**
     * Combines the same two fields as equals, with 0 for a null name, so equal channels always
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = channelId.hashCode()
        result = 31 * result + (channelName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommunityChannel(channelId=$channelId, channelName=$channelName)"
    }

    constructor(json: JSONObject) : this()

    /**
     * createFromParcel reads two strings back in this order, so the write order must stay id and
     * then name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelId)
        parcel.writeString(channelName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommunityChannel> {
        override fun createFromParcel(parcel: Parcel): CommunityChannel {
            return CommunityChannel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CommunityChannel?> {
            return arrayOfNulls(size)
        }
    }
}
