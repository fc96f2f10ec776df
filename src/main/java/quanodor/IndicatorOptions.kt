package quanodor

/**
 * What a page indicator draws: the number of pages, the current one and how far the pager has
 * moved towards the next, the slider sizes (px) and colours.
 */
class IndicatorOptions {
    var type = 0
    var animationType = 0
    var count = 0
    var currentPosition = 0
    var progress = 0f
    var spacing = 0f
    var sliderHeight = 0f
    var normalDiameter = 0f
    var selectedDiameter = 0f
    var normalColor = 0
    var selectedColor = 0

    fun setIndicatorStyle(style: Int) { type = style }
    fun setSlideMode(mode: Int) { animationType = mode }
    fun setSliderGap(gap: Float) { spacing = gap }
    fun setSliderColor(normal: Int, selected: Int) { normalColor = normal; selectedColor = selected }
    fun setSliderWidth(normal: Float, selected: Float) { normalDiameter = normal; selectedDiameter = selected }
    fun setPageSize(pages: Int) { count = pages }
}
