package quanodor

/**
 * How Rect3.computeFitMatrix scales a rect into another and where it anchors it.
 */
data class FitConfig(
        val scaleType: ScaleType = ScaleType.aspectFillInside,
        val horizontalAlignment: HorizontalAlignment = HorizontalAlignment.center,
        val verticalAlignment: VerticalAlignment = VerticalAlignment.center
) {
    companion object {
        /** Fits inside the container, centred. */
        @JvmField
        val DEFAULT = FitConfig()
    }
}
