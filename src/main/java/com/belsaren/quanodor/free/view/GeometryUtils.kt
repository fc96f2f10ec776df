/*
 * Converts degrees to radians and scales the sine or cosine, e.g. sinScaled(30f, 10) is about 5.0.
 */
package com.belsaren.quanodor.free.view

import kotlin.math.cos
import kotlin.math.sin

fun sinScaled(degrees: Float, scale: Int): Double {
    return sin(degrees.toDouble() * Math.PI / 180) * scale
}

fun cosScaled(degrees: Float, scale: Int): Double {
    return cos(degrees.toDouble() * Math.PI / 180) * scale
}
