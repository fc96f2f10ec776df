/*
 * Plays a local video file into a texture view sized to the video's aspect ratio, toggles play and
 * pause on tap, and forwards play, pause and release to trimmer_view while it is visible.
 * setFilePath starts the flow: preparePlayer builds the player and attaches a VideoSizeListener.
 * On the first size report, that listener writes videoWidth, videoHeight, durationMs and
 * initialized back through the internal setters. It then calls updateVideoLayout and configures
 * the trimmer. release frees the player, after which play and pause only change icons and the
 * trimmer.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.belsaren.quanodor.gallery.R
import com.fennomex.camera.lite.utils.ScreenUtils
import kotlinx.android.synthetic.main.layout_story_crop.view.*
import quanodor.AppContext
import java.io.File

class StoryCropVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var filePath = ""
    /**
     * Null until setFilePath runs and again after release, so the player calls below go through ?.
     * and do nothing then.
     */
    private var player: SimpleExoPlayer? = null

    var videoWidth = 0
        internal set
    var videoHeight = 0
        internal set
    /**
     * Set to true by VideoSizeListener on the first size report so that later reports are ignored.
     */
    internal var initialized = false
    /**
     * Stays -1 until the first size report copies player.duration.
     */
    var durationMs = -1L
        internal set

    /**
     * 45 seconds from TrimFileUtils times 1000 gives 45000 ms.
     */
    internal val maxDurationMs = TrimFileUtils.getMaxTrimSeconds() * 1000L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_story_crop, this)
        trimmer_view.setOnTrimmerListener(object : CropVideoTrimmerView.OnTrimmerListener {
            // Copies the trimmer's flag straight onto iv_pause, so the icon is visible exactly
            // when isPlaying is true.
            override fun onPlayStateChanged(isPlaying: Boolean) {
                setPauseIconVisible(isPlaying)
            }
        })
        video_view.setOnClickListener {
            // A visible pause icon is read as the paused state, so a tap resumes; otherwise a tap
            // pauses.
            if (iv_pause.visibility == VISIBLE) {
                play()
            } else {
                pause()
            }
        }
    }

    // Fits the texture view into the container while keeping the video's aspect ratio.
    internal fun updateVideoLayout() {
        // The dimensions stay 0 until VideoSizeListener fills them, so there is nothing to fit
        // before then.
        if (videoWidth == 0 && videoHeight == 0) {
            return
        }
        val ratio: Float = videoWidth * 1f / videoHeight
        var needWidth: Int = video_view.width
        var needHeight = video_view.height
        // Before video_view has been laid out, the bounds fall back to a square as wide as the
        // screen.
        if (needWidth <= 0) {
            needWidth = ScreenUtils.getScreenWidth(context)
            needHeight = needWidth
        }
        // Bounds 1080x1080 with a 1920x1080 video: the ratio is about 1.78 and the height is 607,
        // which fits, so the result is 1080x607. A 1080x1920 video gives a ratio of 0.5625 and a
        // height of 1920, which is too tall, so the width becomes 607 and the height stays 1080.
        val projectHeight = (needWidth / ratio).toInt()
        if (projectHeight > needHeight) {
            needWidth = (needHeight * ratio).toInt()
        } else {
            needHeight = projectHeight
        }
        if (isDebug()) {
            Log.d("crop_view", "ratio:${ratio}")
            Log.d("crop_view", "needWidth:${needWidth}")
        }
        // video_view only supplies the bounds; mZoomVideoView is the view that is resized.
        val params = mZoomVideoView.layoutParams
        params.width = needWidth
        params.height = needHeight
        mZoomVideoView.layoutParams = params
    }

    fun setFilePath(path: String) {
        if (isDebug()) {
            Log.d("crop_view", "setFilePath path:${path}")
        }
        filePath = path
        preparePlayer(path)
    }

    private fun setPauseIconVisible(visible: Boolean = true) {
        iv_pause.visibility = if (visible) VISIBLE else GONE
    }

    private fun preparePlayer(path: String) {
        val simpleExoPlayer = SimpleExoPlayer.Builder(context).build()
        this.player = simpleExoPlayer

        val factory = DefaultDataSourceFactory(context, AppContext.getUserAgent())
        val mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(Uri.fromFile(File(path)))

        simpleExoPlayer.prepare(mediaSource)
        // Playback begins once the player is ready, without going through play(), so the pause
        // icon is not touched here.
        simpleExoPlayer.playWhenReady = true
        simpleExoPlayer.setVideoTextureView(mZoomVideoView)
        simpleExoPlayer.addVideoListener(VideoSizeListener(simpleExoPlayer, this, path))
        simpleExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                if (isDebug()) {
                    Log.d("crop_view", "onPlayerError :${error.message}")
                    error.printStackTrace()
                }

                // When the host is an Activity, a toast is shown and the Activity is finished;
                // otherwise the error only reaches the debug log.
                if (context is Activity) {
                    Toast.makeText(context, R.string.trim_video_not_support, Toast.LENGTH_SHORT).show()
                    (context as Activity).finish()
                }
            }
        })
    }

    private fun isTrimmerVisible(): Boolean {
        return trimmer_view.visibility == VISIBLE
    }

    fun pause() {
        player?.playWhenReady = false
        setPauseIconVisible()
        // The trimmer is only told to pause while it is visible.
        if (isTrimmerVisible()) {
            trimmer_view.pausePlayback()
        }
    }

    fun play() {
        player?.playWhenReady = true
        setPauseIconVisible(false)
        if (isTrimmerVisible()) {
            trimmer_view.resumePlayback()
        }
    }

    fun release() {
        // Detaches the texture before releasing the player, then nulls the field so later calls
        // have no effect.
        player?.clearVideoTextureView(mZoomVideoView)
        player?.release()
        player = null
        if (isTrimmerVisible()) {
            trimmer_view.release()
        }
    }

    /**
     * Start and end times are read directly from trimmer_view.
     */
    fun getStartTimeMs() = trimmer_view.getStartTime()

    fun getEndTimeMs() = trimmer_view.getEndTime()

    companion object {
        // Nothing here assigns debugEnabled, so isDebug returns true and the crop_view logs are
        // written.
        private var debugEnabled = true
        fun isDebug() : Boolean {
            return debugEnabled
        }
    }
}
