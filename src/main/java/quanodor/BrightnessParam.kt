/*
 * Brightness adjustment as a ValueEffect, disabled by default with zero value.
 */
package quanodor

class BrightnessParam(enable: Boolean = false, brightness: Float = 0f) : ValueEffect(enable, brightness)
