/*
 * Holds an x/y pair of floats compared with Float.compareTo, so NaN equals NaN and 0.0 differs
 * from -0.0, which matches how the hash is built.
 */
package com.belsaren.quanodor.free.community.mp4trim

class FloatPoint(var posX: Float, private var posY: Float) {

    override fun equals(other: Any?): Boolean {
        return !(other !is FloatPoint || posX.compareTo(other.posX) != 0 || posY.compareTo(other.posY) != 0)
    }

    override fun hashCode(): Int {
        var result = posX.hashCode()
        result = result * 31 + posY.hashCode()
        return result
    }

    override fun toString(): String {
        return "WrapperEvent(x=$posX, y=$posY)"
    }
}
