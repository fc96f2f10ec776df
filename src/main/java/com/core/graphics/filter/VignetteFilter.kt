/*
 * Vignette filter over VignetteShader. The constructor passes innerRadius, the distance where
 * darkening begins, and alpha, its strength, to setAttribute under the names the shader declares.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class VignetteFilter(innerRadius: Float, alpha: Float) : BaseFilter(VignetteShader()) {

    init {
        setInnerRadius(innerRadius)
        setAlpha(alpha)
    }

    fun setInnerRadius(value: Float) {
        setAttribute(value, "innerRadius")
    }

    fun setAlpha(value: Float) {
        setAttribute(value, "alpha")
    }

    private val innerRadiusUnifyMatrix by lazy { fromRange(0f, 100f, 0.4f, 0.8f) }

    private val alphaUnifyMatrix by lazy { fromRange(0f, 100f, 0.5f, 1f) }

}
