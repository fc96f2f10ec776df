/*
 * Completes StoryCropVideoView setup on the player's first video size report. It stores the
 * dimensions and duration on the view and fits the texture. It then hands the trimmer the clamped
 * duration, the cap, the player and the path. The view's initialized flag makes this one-shot, so
 * any later size reports only produce a log line.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.util.Log
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.android.synthetic.main.layout_story_crop.view.*

internal class VideoSizeListener(
    private val player: SimpleExoPlayer,
    private val view: StoryCropVideoView,
    private val path: String
) : VideoListener {

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
        if (view.initialized) {
            if (StoryCropVideoView.isDebug()) {
                Log.d("crop_view", "onVideoSizeChanged has init")
            }
            return
        }
        view.initialized = true
        view.videoWidth = width
        view.videoHeight = height
        view.updateVideoLayout()
        view.durationMs = player.duration
        // The smaller of the cap and the duration: a 60000 ms video gives 45000, while a 20000 ms
        // video gives 20000.
        val maxDuration = if (view.maxDurationMs < view.durationMs) view.maxDurationMs else view.durationMs
        if (StoryCropVideoView.isDebug()) {
            Log.d("crop_view", "video videoWidth:${view.videoWidth},videoHeight:${view.videoHeight}")
            Log.d("crop_view", "video maxDuration:${maxDuration}")
            Log.d("crop_view", "video duration:${view.durationMs}")
        }
        // Passes both the clamped duration and the raw 45000 ms cap.
        view.trimmer_view.setMaxDuration(maxDuration, view.maxDurationMs)
        view.trimmer_view.setVideo(player, path, view.durationMs)
    }
}
