/*
 * Models an inner motion with a direction, transition name and strength, active between a start
 * and end time in seconds. The JSON constructor leaves both times at 0, so callers must set them
 * before isActive or getProgress are meaningful.
 */
package com.ellevan.bean

import java.util.Locale
import org.json.JSONObject

class InnerAnimation(val mode: AnimationDirection, private val transition: String?, val strength: Float, var startTime: Float, var endTime: Float) {
    /**
     * mode is upper-cased with the English locale and matched by enum name, so unknown, empty or
     * missing modes become NONE; a missing strength becomes NaN from optDouble.
     */
    constructor(json: JSONObject?): this(
        json?.optString("mode")?.uppercase(Locale.ENGLISH)?.let { name -> AnimationDirection.values().firstOrNull { it.name == name } } ?: AnimationDirection.NONE,
        json?.optString("transition"),
        json?.optDouble("strength")?.toFloat() ?: 0f,
        0f,
        0f,
    )

    fun isActive(time: Int) = time >= startTime * 1000 && time <= endTime * 1000

    /**
     * Inside the millisecond window this runs from 0 to 1; while both times are still 0 the
     * denominator is zero.
     */
    fun getProgress(time: Int) = (time - startTime * 1000) / ((endTime - startTime) * 1000)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InnerAnimation) return false
        if (mode != other.mode) return false
        if (transition != other.transition) return false
        if (strength.compareTo(other.strength) != 0) return false
        if (startTime.compareTo(other.startTime) != 0) return false
        if (endTime.compareTo(other.endTime) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        result = 31 * result + (transition?.hashCode() ?: 0)
        result = 31 * result + strength.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "InnerAnimation(mode=$mode, transition=$transition, strength=$strength, startTime=$startTime, endTime=$endTime)"
    }


}
