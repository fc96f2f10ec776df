/*
 * Shows a muted local story video in a rounded frame, with a MediaPlayer drawing onto a
 * SurfaceView and a grey cover ImageView on top until the first video frame renders. Callers set
 * currentVideo, call prepareVideo to load it asynchronously and call play to start; a play before
 * preparation finishes sets playWhenReady, so the prepared listener starts playback. When a video
 * completes, playNextListener receives it. reset stops playback for reuse, while releasePlayer
 * frees the player and removes the surface; the surface callbacks attach and detach the player's
 * display.
 */
package quanodor

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.fennomex.camera.base.DisplayUtils
import java.lang.reflect.InvocationTargetException

class StoryVideoView(context: Context) : FrameLayout(context), SurfaceHolder.Callback {

    private var surfaceView: SurfaceView? = null
    private var coverImage: ImageView? = null

    private var mediaPlayer: MediaPlayer? = null

    var currentVideo: StoryVideo? = null

    /**
     * Set by the prepared listener and cleared on completion and reset; play uses it to choose
     * between starting now and deferring.
     */
    private var prepared: Boolean = false
    private var playWhenReady: Boolean = false

    var playNextListener: ((StoryVideo) -> Unit)? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        val cornerRadius = DisplayUtils.dp2px(context, 6f)
        outlineProvider = RoundOutlineProvider(cornerRadius)
        clipToOutline = true

        initMediaPlayer()
        addSurface()
        addCoverImage()
    }

    private fun initMediaPlayer() {
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                it.setVolume(0f, 0f)

                // The cover is hidden only at the first rendered frame, so a blank surface never
                // shows before the video appears.
                it.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        coverImage?.visibility = View.GONE
                    }
                    true
                }

                if (playWhenReady) {
                    it.start()
                }
            }
            setOnCompletionListener {
                // Both flags are cleared so that a later play call waits for the next prepare.
                prepared = false
                playWhenReady = false
                currentVideo?.let { playNextListener?.invoke(it) }
            }
        }
    }

    private fun addSurface() {
        surfaceView = SurfaceView(context).apply {
            holder.addCallback(this@StoryVideoView)
        }
        // Index 0 puts the surface beneath the cover image, which is added after it.
        addView(surfaceView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun addCoverImage() {
        coverImage = ImageView(context).apply {
            setBackgroundColor(Color.parseColor("#E3E3E3"))
        }
        addView(coverImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun recreatePlayer() {
        // recreate MediaPlayer after InvocationTargetException
        releasePlayer()
        System.gc()
        initMediaPlayer()
        addSurface()
        prepareVideo()
    }

    fun prepareVideo() {
        val video = currentVideo ?: return
        coverImage?.run {
            setImageDrawable(video.videoCoverDrawable)
            visibility = View.VISIBLE
        }
        mediaPlayer?.run {
            // reset returns the player to the idle state that setDataSource requires, whether or
            // not a video was loaded before.
            reset()
            try {
                setDataSource(video.videoLocalPath)
            } catch (e: InvocationTargetException) {
                // recreatePlayer calls prepareVideo itself, so returning here skips prepareAsync
                // on the player that was just released.
                recreatePlayer()
                return@run
            }
            prepareAsync()
        }
    }

    fun play() {
        if (prepared) {
            mediaPlayer?.start()
        } else {
            playWhenReady = true
        }
    }

    fun reset() {
        coverImage?.visibility = View.VISIBLE
        playNextListener = null
        // The player is stopped but kept, so prepareVideo can reuse it after reset.
        mediaPlayer?.stop()
        prepared = false
        playWhenReady = false
    }

    fun releasePlayer() {
        coverImage?.visibility = View.VISIBLE
        playNextListener = null
        surfaceView?.let {
            removeView(it)
        }
        surfaceView = null
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // With mediaPlayer null, play and prepareVideo have no player to act on.
        mediaPlayer = null
    }

    fun clearCover() {
        coverImage?.setImageDrawable(null)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Hiding the view drops its reference to the cover drawable; prepareVideo sets it again.
        if (visibility == View.GONE)
            coverImage?.setImageDrawable(null)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Detaching the display stops the player from drawing to a surface that is being
        // destroyed.
        mediaPlayer?.setDisplay(null)
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }
}
