/*
 * Contrast adjustment as a ValueEffect, disabled by default with zero value.
 */
package quanodor

class ContrastParam(enable: Boolean = false, contrast: Float = 0f) : ValueEffect(enable, contrast)
