/*
 * Highlights adjustment as a ValueEffect, disabled by default with zero value.
 */
package quanodor

class HighlightsParam(enable: Boolean = false, highlights: Float = 0f) : ValueEffect(enable, highlights)
