/*
 * Saturation filter over SaturationShader. The constructor value is passed to setAttribute under
 * the "saturation" name.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class SaturationFilter(saturation: Float) : BaseFilter(SaturationShader()) {

    init {
        setSaturation(saturation)
    }

    fun setSaturation(value: Float) {
        setAttribute(value, "saturation")
    }

    private val saturationUnifyMatrix by lazy { fromRange(0f, 100f, 0f, 2f) }
}
