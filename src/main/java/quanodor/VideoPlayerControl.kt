package quanodor

/**
 * Playback events of VideoPlayerView: start, ready, first frame, buffering, progress in percent, a
 * completed loop, and release with the last position and duration.
 */
interface VideoPlayerControl {
    fun onPlayStart()

    fun onReady()

    fun onFirstFrame()

    fun onBuffering()

    fun onProgress(percent: Int)

    fun onPlayComplete(duration: Long)

    fun onRelease(position: Long, duration: Long)
}
