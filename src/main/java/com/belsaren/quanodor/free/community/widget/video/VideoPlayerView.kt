/*
 * A video frame that plays one path at a time through an ExoPlayer drawn onto textureResizeView,
 * with a play indicator, a buffering spinner, audio focus and progress callbacks. playVideo builds
 * a fresh player, wires its listeners, asks for focus and seeks. releasePlayer tears the player
 * down and drops focus. pause saves the position and releases, and resume either rebuilds from
 * currentPath at that position or restarts the existing player. While playback is ready, a weakly
 * held handler re-posts itself every 100 ms to report percent progress to playStateListener.
 */
package com.belsaren.quanodor.free.community.widget.video

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.belsaren.quanodor.free.community.R
import kotlinx.android.synthetic.main.view_video_player.view.*
import quanodor.isHttpUrl
import quanodor.VideoCacheSource
import quanodor.VideoPlayerControl
import java.lang.ref.WeakReference
import kotlin.math.max

class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), AudioManager.OnAudioFocusChangeListener {

    /**
     * Kept by pause so resume can rebuild the player, and cleared only by stopPlayback.
     */
    private var currentPath: String? = null
    /**
     * The setter applies to the live player at once, and playVideo applies it again to each new
     * player.
     */
    var voiceSilence = false
        set(value) {
            field = value
            applyVolume()
        }
    private val progressHandler = ProgressHandler(this)
    var playStateListener: VideoPlayerControl? = null
    /**
     * Written by pause and playVideo, and returned by getCurrentPlayTime when no player exists.
     */
    private var savedPosition = 0L
    private var debugEnabled = false
    /**
     * Stays false until resume is called. While false, every player state change pauses playback,
     * so a video started only through playVideo stops at its first state change.
     */
    private var resumed = false
    private val logTag = "VideoPlayView"
    private var player: SimpleExoPlayer? = null
    /**
     * Holds the result of the last focus request, with -1 meaning no focus is held. A granted or
     * delayed result makes requestAudioFocus skip asking again.
     */
    private var audioFocusState = -1
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_player, this)
        initAudio()
    }

    fun getDuration(): Long {
        // ExoPlayer reports C.TIME_UNSET while the duration is unknown, and this value is passed
        // through as is.
        return player?.duration ?: 0
    }

    fun getCurrentPlayTime(): Long {
        return player?.currentPosition ?: savedPosition
    }

    /**
     * This is read only when listeners are wired in playVideo. Calling disableClick afterwards
     * leaves the click listener that is already set.
     */
    private var clickDisabled = false

    fun disableClick() {
        clickDisabled = true
    }

    private fun applyVolume() {
        if (voiceSilence) {
            player?.volume = 0f
        } else {
            player?.volume = 1f
        }
    }

    private fun addPlayerListeners() {
        player?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                // The screen stays awake only while frames actually advance.
                textureResizeView?.keepScreenOn = isPlaying
                if (isPlaying) {
                    img_play.setBackgroundResource(0)
                } else {
                    img_play.setBackgroundResource(R.drawable.shape_video_play)
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        // The spinner shows and the play icon hides only when buffering happens
                        // with intent to play. The progress loop stops in either case.
                        if (playWhenReady) {
                            showDownloadProgress()
                            if (img_play.visibility != View.GONE) {
                                img_play.visibility = View.GONE
                            }
                        }
                        playStateListener?.onBuffering()
                        cancelProgress()
                    }

                    Player.STATE_READY -> {
                        playStateListener?.onReady()
                        if (playWhenReady) {
                            if (img_play.visibility != View.VISIBLE) {
                                img_play.visibility = View.VISIBLE
                            }
                            if (textureResizeView.visibility != View.VISIBLE) {
                                textureResizeView.visibility = View.VISIBLE
                            }
                            hideDownloadProgress()
                            // This starts the 100 ms progress loop, which the buffering branch or
                            // pausePlayback cancels.
                            scheduleProgress()
                        }
                    }
                }
                // This runs after every state, so an unresumed view pauses right after buffering
                // or ready.
                if (!resumed) {
                    pausePlayback()
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
                super.onPositionDiscontinuity(reason)
                // A period transition means playback moved into the next period, so it is reported
                // as a completion with the total duration.
                if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
                    playStateListener?.onPlayComplete(player?.duration ?: 0)
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                if (debugEnabled) {
                    Log.d(logTag, "playError:${error.message}")
                }
                textureResizeView?.keepScreenOn = false
            }
        })

        player?.addAnalyticsListener(object : AnalyticsListener {
            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Surface?) {
                super.onRenderedFirstFrame(eventTime, surface)
                playStateListener?.onFirstFrame()
            }

            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                super.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio)

                // This guards the ratio divisions below against a zero dimension.
                if (width == 0 || height == 0) {
                    return
                }

                val videoRatio = width * 1.0f / height


                val parentViewWidth = getWidth()
                val parentViewHeight = getHeight()
                val parentVideoRatio = parentViewWidth * 1.0f / parentViewHeight

                var newWidth = parentViewWidth
                var newHeight = parentViewHeight

                // Fit the texture inside the view while keeping the video's aspect ratio
                if (parentVideoRatio > videoRatio) {
                    // Worked example: a 1080x1920 view (ratio 0.5625) with a 1920x1080 video
                    // (ratio 1.778) takes the else branch, so newHeight = ceil(1080/1.778 + 0.5) =
                    // 608 and the width stays 1080. The +0.5 before ceil can add one pixel.
                    newWidth = Math.ceil(videoRatio * parentViewHeight + 0.5).toInt()
                } else {
                    newHeight = Math.ceil(parentViewWidth / videoRatio + 0.5).toInt()
                }

                setBackgroundResource(R.color.black)
                setTextureSize(newWidth, newHeight)
            }
        })

        if (!clickDisabled) {
            // The toggle reads playWhenReady rather than isPlaying, so a tap while buffering
            // pauses.
            setOnClickListener {
                val player = player ?: return@setOnClickListener
                if (player.playWhenReady) {
                    pausePlayback()
                } else {
                    startPlayback()
                }
            }
        }
    }

    private fun setTextureSize(width: Int, height: Int) {
        textureResizeView.layoutParams.width = width
        textureResizeView.layoutParams.height = height
        textureResizeView.requestLayout()
    }

    private fun showDownloadProgress() {
        if (progress_download == null || progress_download.visibility != VISIBLE) {
            progress_download?.visibility = VISIBLE
        }
    }

    private fun hideDownloadProgress() {
        if (progress_download == null || progress_download.visibility != GONE) {
            progress_download?.visibility = GONE
        }
    }

    /**
     * A seek always resumes playback as well.
     */
    fun seekTo(pos: Long) {
        player?.seekTo(pos)
        startPlayback()
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying == true
    }

    fun stopPlayback() {
        if (debugEnabled) {
            Log.d(logTag, "stopPlayback")
        }
        // With the path cleared, a later resume has nothing to rebuild.
        currentPath = null
        if (player != null) {
            releasePlayer()
        }
    }

    fun playVideo(path: String, position: Long = 0) {
        if (debugEnabled) {
            Log.d(logTag, "playVideo path:$path")
        }
        playStateListener?.onPlayStart()
        currentPath = path
        // The old player reports its position through onRelease before it is torn down.
        if (player != null) {
            abandonAudioFocus()
            releasePlayer()
        }

        // A null source leaves the new player unprepared, but it still gets listeners, focus and
        // the texture.
        val mediaSource: MediaSource? = VideoCacheSource.createMediaSource(context, path, isHttpUrl(path))
        player = SimpleExoPlayer.Builder(context).build()
        applyVolume()
        addPlayerListeners()
        // This is set before prepare so playback begins as soon as the player is ready.
        player?.playWhenReady = true
        requestAudioFocus()
        player?.setVideoTextureView(textureResizeView)
        if (mediaSource != null) {
            player?.prepare(mediaSource)
        }
        player?.apply {
            // Negative start positions are clamped to 0.
            savedPosition = max(0L, position)
            seekTo(savedPosition)
        }
        showDownloadProgress()
    }

    private fun initAudio() {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioAttributes = AudioAttributes.Builder().apply {
            // These attributes are used only on API 26 and above, through focusRequest.
            setUsage(AudioAttributes.USAGE_GAME)
            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        }.build()
        if (Build.VERSION.SDK_INT >= 26) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
                setAudioAttributes(audioAttributes)
                // With delayed gain the request may return AUDIOFOCUS_REQUEST_DELAYED, which is
                // treated as held until onAudioFocusChange delivers the gain.
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener(this@VideoPlayerView)
            }.build()
        }
    }

    private fun requestAudioFocus() {
        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            return
        }
        audioFocusState = if (Build.VERSION.SDK_INT >= 26) {
            focusRequest?.let {
                // -1 is stored when the manager or the request is missing, so the next call tries
                // again.
                audioManager?.requestAudioFocus(it) ?: -1
            } ?: -1
        } else {
            audioManager?.requestAudioFocus( this@VideoPlayerView,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ?: -1
        }
    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= 26) {
            focusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
            }
        } else {
            audioManager?.abandonAudioFocus(this@VideoPlayerView)
        }
        // The state resets so the next requestAudioFocus asks the system again.
        audioFocusState = -1
    }

    private fun startPlayback() {
        val player = player ?: return
        // The request skips buffering or paused states only through isPlaying, so a call during
        // buffering still re-requests focus and shows the spinner.
        if (player.isPlaying) {
            return
        }
        showDownloadProgress()
        requestAudioFocus()
        player.playWhenReady = true
        img_play.setBackgroundResource(0)
    }

    private fun pausePlayback() {
        val player = player ?: return
        // This makes repeated pauses no-ops, so the icon and spinner update only on a real
        // transition.
        if (!player.playWhenReady) {
            return
        }
        player.playWhenReady = false
        if (img_play.visibility != VISIBLE) {
            img_play.visibility = VISIBLE
        }
        img_play.setBackgroundResource(R.drawable.shape_video_play)
        cancelProgress()
        hideDownloadProgress()
    }

    private fun scheduleProgress() {
        // Without a listener the loop never starts.
        if (playStateListener == null) {
            return
        }
        // Pending messages are cleared first so only one tick is ever queued. For example, at 2500
        // ms of 10000 ms the listener receives 25.
        progressHandler.removeCallbacksAndMessages(null)
        player?.let {
            playStateListener?.onProgress((100f * it.currentPosition / it.duration).toInt())
        }

        // The what value 1 matches the check in ProgressHandler.handleMessage.
        progressHandler.sendEmptyMessageDelayed(1, 100L)
    }

    private fun cancelProgress() {
        progressHandler.removeCallbacksAndMessages(null)
    }


    fun releasePlayer() {
        // This is reported before release while the player still holds its position and duration.
        playStateListener?.onRelease(player?.currentPosition ?: 0, player?.duration ?: 0)
        hideDownloadProgress()
        textureResizeView?.keepScreenOn = false
        cancelProgress()
        textureResizeView?.visibility = INVISIBLE
        setBackgroundResource(0)
        // The texture is detached before release so the view can be reused by the next player.
        player?.clearVideoTextureView(textureResizeView)
        abandonAudioFocus()
        img_play?.visibility = GONE
        player?.release()
        // A null player turns most public calls into no-ops until playVideo runs again.
        player = null
    }

    fun pause() {
        resumed = false
        // The position is read before release, because the player is gone afterwards.
        savedPosition = player?.currentPosition ?: 0
        releasePlayer()
    }

    fun resume() {
        resumed = true
        // A released player is rebuilt from the saved path and position, and a live one just
        // restarts.
        if (player == null) {
            currentPath?.let {
                playVideo(it, savedPosition)
            }
        } else {
            startPlayback()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching also clears currentPath, so a later resume does not restart the video.
        stopPlayback()
    }

    override fun onAudioFocusChange(focusState: Int) {
        when (focusState) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                startPlayback()
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                pausePlayback()
                // Focus is treated as lost, so the next startPlayback requests it again.
                audioFocusState = -1
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                pausePlayback()
                audioFocusState = -1
            }
        }
    }

    /**
     * The weak reference keeps the queued tick from holding the view alive. The no-argument
     * Handler constructor binds to the looper of the thread that creates the view.
     */
    class ProgressHandler(view: VideoPlayerView) : Handler() {
        private val viewRef = WeakReference(view)
        override fun handleMessage(msg: Message) {
            val view = viewRef.get()
            // The loop ends once the view is detached or collected, since no new tick is posted.
            if (view?.isAttachedToWindow == true) {
                if (msg.what == 1) {
                    view.scheduleProgress()
                }
            }
        }
    }
}
