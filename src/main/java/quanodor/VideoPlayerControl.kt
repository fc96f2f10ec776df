package quanodor

/**
 * Common playback operations; implementations define the units for position, progress and volume.
 */
interface VideoPlayerControl {
    fun play()

    fun pause()

    fun stop()

    fun release()

    fun setVolume(volume: Int)

    fun seekTo(position: Long)

    fun updateProgress(progress: Long, total: Long)
}
