/*
 * Sharpness filter over SharpnessShader. Sharpness is set once at construction. On every draw, the
 * per-pixel steps are set from the canvas size.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class SharpnessFilter(sharpness: Float) : BaseFilter(SharpnessShader()) {

    init {
        setSharpness(sharpness)
    }

    /**
     * For a canvas 1080 pixels wide, imageWidthFactor is 1/1080 ≈ 0.000926. A size of zero gives
     * Infinity.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        setAttribute(1.0f / width, "imageWidthFactor")
        setAttribute(1.0f / height, "imageHeightFactor")
    }

    fun setSharpness(value: Float) {
        setAttribute(value, "sharpness")
    }

    private val sharpnessUnifyMatrix by lazy { fromRange(0f, 100f, -2f, 2f) }
}
