/*
 * Describes an image or block animation over a time range in seconds, holding both a mask variant
 * and a transform variant and picking one by animationType. isActive and getProgress take
 * millisecond times and scale the second-based bounds by 1000 before comparing.
 */
package com.ellevan.bean

import org.json.JSONObject

class ImageOrBlockAnimation(val animStart: Float, val animEnd: Float, private val animationType: String?, private val maskAnimation: MaskAnimation, private val transformAnimation: TransformAnimation) {
    companion object {
        const val TYPE_MASK = "mask"
    }

    /**
     * A null json or a missing timeRange gives bounds of 0; a missing array element gives NaN from
     * optDouble, which the elvis fallback does not replace.
     */
    constructor(json: JSONObject?): this(
        json?.optJSONArray("timeRange")?.optDouble(0)?.toFloat() ?: 0f,
        json?.optJSONArray("timeRange")?.optDouble(1)?.toFloat() ?: 0f,
        json?.optString("animationType"),
        MaskAnimation(json?.optJSONObject("maskAnimation")),
        TransformAnimation(json?.optJSONObject("transformAnimation")),
    )

    /**
     * Only a type equal to TYPE_MASK selects the mask animation; null or any other type selects
     * the transform animation.
     */
    fun getActiveAnimation() = when(animationType) {
        TYPE_MASK -> maskAnimation
        else -> transformAnimation
    }

    fun isActive(time: Int) = time >= animStart * 1000 && time <= animEnd * 1000

    /**
     * For a range of 1..3 s at time 2000, progress is 1000 / 2000 = 0.5; equal bounds make the
     * denominator zero.
     */
    fun getProgress(time: Int) = (time - animStart * 1000) / ((animEnd - animStart) * 1000)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageOrBlockAnimation) return false
        if (animStart.compareTo(other.animStart) != 0) return false
        if (animEnd.compareTo(other.animEnd) != 0) return false
        if (animationType != other.animationType) return false
        if (maskAnimation != other.maskAnimation) return false
        if (transformAnimation != other.transformAnimation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = animStart.hashCode()
        result = 31 * result + animEnd.hashCode()
        result = 31 * result + (animationType?.hashCode() ?: 0)
        result = 31 * result + maskAnimation.hashCode()
        result = 31 * result + transformAnimation.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageOrBlockAnimation(animStart=$animStart, animEnd=$animEnd, animationType=$animationType, maskAnimation=$maskAnimation, transformAnimation=$transformAnimation)"
    }


}
