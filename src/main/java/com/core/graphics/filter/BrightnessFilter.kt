/*
 * Brightness filter over HighlightsShader. The constructor value is passed to setAttribute under
 * the "hightlights" name, which the shader adds to every RGB channel.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class BrightnessFilter(brightness: Float) : BaseFilter(HighlightsShader()) {

    init {
        setHighlights(brightness)
    }

    fun setHighlights(value: Float) {
        setAttribute(value, "hightlights")
    }

    private val brightnessUnifyMatrix by lazy { fromRange(0f, 100f, -0.12f, 0.12f) }
}
