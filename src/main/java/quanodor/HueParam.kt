/*
 * Hue adjustment as a ValueEffect, disabled by default with zero value.
 */
package quanodor

class HueParam(enable: Boolean = false, hue: Float = 0f) : ValueEffect(enable, hue)
