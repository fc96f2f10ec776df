package defPackage

/**
 * Counts the frames the sticker view drew while it had no watermark layer to draw.
 */
object WatermarkTracker {
    @Volatile
    var missingFrames: Int = 0
        private set

    fun onWatermarkMissing() {
        missingFrames++
    }
}
