/*
 * A story template record that can be built from server JSON and passed between Android components
 * as a Parcelable. The JSON constructor fills only part of the fields and derives videoPath from
 * dynamicUrl; autoId, lastNotifyTime, remark and the other unset fields keep their defaults.
 * writeToParcel and createFromParcel must read and write the same fields in the same order and
 * types, so any added property needs changes in both.
 */
package com.ellevan.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import quanodor.StoryVideoManager

data class Story(
    var autoId: Long = 0,

    var id: Long = 0,

    var name: String? = null,

    var staticUrl: String? = null,

    var dynamicUrl: String? = null,

    var templateUrl: String? = null,

    //是否需要付费
    var needPay: Boolean = false,

    // 需要支付
    var price: Int = 0,

    var state: Int = 0,

    var lastNotifyTime: Long = System.currentTimeMillis(),

    var remark: String? = null,

    var templateJson: String? = null,

    var historyCoverImage: String? = null,

    /**
     * 0 表示静态模板
     * 1 表示动态模板
     */
    var dynamicTemplate: Int = 0,

    var width: Int = 0,
    var height: Int = 0,
    var ratio: Double = 0.0,

    var selected: Boolean = false,
    var imagePath: String? = null,
    var imagePathNoWaterMark: String? = null,
    var videoPath: String? = null
) : Parcelable {


    /**
     * optString gives an empty string rather than null for missing keys, so name and the URLs are
     * never null after this constructor.
     */
    constructor(json: JSONObject) : this() {
        id = json.optLong("id")
        name = json.optString("name")
        staticUrl = json.optString("staticUrl")
        dynamicUrl = json.optString("dynamicUrl")
        // This runs after dynamicUrl is assigned, so the path is looked up for this JSON's dynamic
        // URL.
        videoPath = StoryVideoManager.getVideoPath(dynamicUrl)
        templateUrl = json.optString("templateUrl");
        // needPay is true only when isPayed equals 1; any other value or a missing key gives
        // false.
        needPay = json.optInt("isPayed") == 1
        price = json.optInt("price")
        state = json.optInt("iconStatus")
        width = json.optInt("width");
        // A zero, negative or missing size falls back to 540 by 960.
        if (width <= 0) {
            width = 540
        }
        height = json.optInt("height");
        if (height <= 0) {
            height = 960
        }
        // A missing ratio becomes NaN, unlike width and height, which get fallbacks.
        ratio = json.optDouble("ratio");
        dynamicTemplate = json.optInt("isDynamicTemplate");
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(autoId)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(staticUrl)
        parcel.writeString(dynamicUrl)
        parcel.writeString(templateUrl)
        // Booleans are written as ints 1 or 0 and read back as != 0.
        parcel.writeInt(if (needPay) 1 else 0)
        parcel.writeInt(price)
        parcel.writeInt(state)
        parcel.writeLong(lastNotifyTime)
        parcel.writeString(remark)
        parcel.writeString(templateJson)
        parcel.writeString(historyCoverImage)
        parcel.writeInt(dynamicTemplate)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeDouble(ratio)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(imagePath)
        parcel.writeString(imagePathNoWaterMark)
        parcel.writeString(videoPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Story> {
        override fun createFromParcel(parcel: Parcel): Story {
            // The arguments are read in exactly the order writeToParcel writes them, which also
            // matches the primary constructor's parameter order.
            return Story(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }
}
