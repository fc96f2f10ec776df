/*
 * Holds one community image's thumbnail URL, original URL and pixel size, parsed from a JSON
 * object or restored from a Parcel, and derives resized image URLs from them. getSmallUrl and
 * getMediumUrl both start from getBaseUrl, which prefers the original URL over the thumbnail and
 * drops any query string, then add resize parameters scaled from width. Equality, hashing and
 * parceling cover the same four fields.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class CommunityImage(private var thumbImageUrl: String? = null,
                     private var originImageUrl: String? = null,
                     private var width: Int = 0,
                     private var height: Int = 0) : Parcelable {

    /**
     * Missing keys do not leave nulls: optString gives an empty string and optInt gives 0, so a
     * missing "w" makes the URL getters fall back to the thumbnail; a null json keeps the
     * defaults.
     */
    constructor(json: JSONObject?): this() {
        json?.run {
            thumbImageUrl = optString("tn")
            originImageUrl = optString("hd")
            width = optInt("w")
            height = optInt("h")
        }
    }

    fun getWidth() = width

    fun getHeight() = height

    /**
     * With a width of 1000 this returns the base URL plus "?mode=0&w=300&format=webp"; with width
     * 0 and a non-blank thumbnail it returns the thumbnail URL as stored.
     */
    fun getSmallUrl(): String? {
        var smallUrl: String? = getBaseUrl()?.plus("?mode=0&w=")
        if (width != 0) {
            smallUrl = smallUrl?.plus((width * 0.3).toInt().toString())?.plus("&format=webp")
        } else if (!thumbImageUrl.isNullOrBlank()) {
            smallUrl = thumbImageUrl
        }
        return smallUrl
    }

    /**
     * Same scheme as getSmallUrl at 70 percent, so width 1000 gives w=700.
     */
    fun getMediumUrl(): String? {
        var mediumUrl: String? = getBaseUrl()?.plus("?mode=0&w=")
        if (width != 0) {
            mediumUrl = mediumUrl?.plus((width * 0.7).toInt().toString())?.plus("&format=webp")
        } else if (!thumbImageUrl.isNullOrBlank()) {
            mediumUrl = thumbImageUrl
        }
        return mediumUrl
    }

    fun getBaseUrl(): String? {
        val baseUrl = if (!originImageUrl.isNullOrBlank()) {
            originImageUrl
        } else if (!thumbImageUrl.isNullOrBlank()) {
            thumbImageUrl
        } else {
            null
        }
        // When baseUrl is null the index is null, which is not -1, so the safe call returns null.
        val urlSplitIndex = baseUrl?.indexOf("?")
        return if (urlSplitIndex != -1) baseUrl?.substring(0, urlSplitIndex!!) else baseUrl
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true

            other is CommunityImage -> {
                thumbImageUrl == other.thumbImageUrl
                        && originImageUrl == other.originImageUrl
                        && width == other.width
                        && height == other.height
            }

            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = thumbImageUrl?.hashCode() ?: 0
        result = 31 * result + (originImageUrl?.hashCode() ?: 0)
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        return "CommunityImage(thumbImageUrl=$thumbImageUrl, originImageUrl=$originImageUrl, width=$width, height=$height)"
    }

    override fun writeToParcel(parcel: Parcel, parcelWriteFlag: Int) {
        parcel.run {
            writeString(thumbImageUrl)
            writeString(originImageUrl)
            writeInt(width)
            writeInt(height)
        }
    }

    class ImageCreator : Parcelable.Creator<CommunityImage> {

        override fun createFromParcel(source: Parcel): CommunityImage {
            source.run {
                return CommunityImage(readString(), readString(), readInt(), readInt())
            }
        }

        override fun newArray(size: Int): Array<CommunityImage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityImage> = ImageCreator()
    }
}
