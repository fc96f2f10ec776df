/*
 * Contrast filter over ContrastShader. The constructor value goes to "filter_contrast", which
 * scales each channel's distance from 0.5.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class ContrastFilter(contrast: Float) : BaseFilter(ContrastShader()) {

    fun setContrast(value: Float) {
        setAttribute(value, "filter_contrast")
    }

    private val contrastUnifyMatrix by lazy { fromRange(0f, 100f, 0.8f, 1.2f) }

    init {
        setContrast(contrast)
    }
}
