/*
 * Image filter with white-balance parameters that turns a colour temperature and a tint into
 * shader attributes. Both values are applied once at construction and can be changed later through
 * the setters.
 */
package com.core.graphics.filter

import quanodor.fromRange
import quanodor.setAttribute

class WhiteBalanceFilter(
  temperature: Float,
  tint: Float
) : BaseFilter(WhiteBalanceParams()) {

  private val temperatureUnifyMatrix by lazy { fromRange(0f, 100f, 4250f, 5750f) }

  private val tintUnifyMatrix by lazy { fromRange(0f, 100f, 0f, 1f) }

  init {
    setTemperature(temperature)
    setTint(tint)
  }

  // Offset from 5000 is scaled more strongly below 5000 than above it
  fun setTemperature(temperature: Float) {
    // Both branches produce the offset from 5000.
    val realTemperature = if (temperature < 5000) {
      temperature - 5000
    } else {
      temperature - 5000
    }
    // For example, 4000 gives -1000 × 0.0004 = -0.4, while 6000 gives 1000 × 0.00006 = 0.06.
    val param = if (temperature < 5000) {
      0.0004f * realTemperature.toFloat()
    } else {
      0.00006f * realTemperature.toFloat()
    }
    setAttribute(param, "temperature")
  }

  fun setTint(tint: Float) {
    // Tint is forwarded unchanged, with no scaling.
    setAttribute(tint, "tint")
  }
}
