/*
 * Shows a video player with a cover image and a seek bar, sized to a width-to-height ratio. The
 * setters and loaders return the view for chaining, and setRatio and setFitWidth request a new
 * layout that onMeasure turns into exact size specs. onLayout then places the seek bar over the
 * bottom of the player. A play-state listener shows the bar when playback is ready, hides it on
 * release and feeds progress into it. The seek listener turns the position where the thumb is
 * dropped back into a seek on the player.
 */
package com.belsaren.quanodor.free.community.widget.video

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.bumptech.glide.Glide
import com.belsaren.quanodor.free.community.R
import quanodor.ScreenUtils
import quanodor.VideoCacheSource
import quanodor.VideoPlayerControl
import kotlin.math.min

class VideoRatioLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val coverImage: ImageView
    private val videoPlayer: VideoPlayerView
    private val progressBar: SeekBar
    /**
     * 7.5 dp converted to pixels once at construction; onLayout uses it to push the seek bar down.
     */
    private val progressBottomOffset: Int
    /**
     * Width divided by height; 0 or less leaves measuring to FrameLayout unchanged.
     */
    private var ratio = 0f
    private var fitWidth = false
    /**
     * Read from the player at the first onReady while still 0, then used to turn seek percentages
     * into positions.
     */
    private var duration: Long = 0

    var onVideoPlayFirstFrame: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_ratio_framelayout, this)
        coverImage = findViewById(R.id.img_story_cover)
        videoPlayer = findViewById(R.id.video_play)
        progressBar = findViewById(R.id.play_seek_bar)
        progressBottomOffset = ScreenUtils.dp2px(getContext(), 7.5f)
        bindSeekBarListener()
        bindPlayStateListener()
    }

    /**
     * Height is the given width divided by ratio, so a width of 1080 with ratio 1.5 gives an exact
     * height of 720; without fitWidth this height is used even if it exceeds the available height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (ratio > 0) {
            if (fitWidth) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (measureWidth / ratio).toInt(),
                    MeasureSpec.EXACTLY
                )
                // With fitWidth, a derived height taller than the available height narrows the
                // width to height * ratio and caps the height at the available height. For example,
                // 600 * 1.5 gives a width of 900 and a height of 600.
                if (MeasureSpec.getSize(heightMeasureSpec) > measureHeight) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (measureHeight * ratio).toInt(),
                        MeasureSpec.EXACTLY
                    )
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY)
                }
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (measureWidth / ratio).toInt(),
                    MeasureSpec.EXACTLY
                )
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setRatio(ratio: Float): VideoRatioLayout {
        this.ratio = ratio
        requestLayout()
        return this
    }

    fun setFitWidth(fitWidth: Boolean): VideoRatioLayout {
        this.fitWidth = fitWidth
        requestLayout()
        return this
    }

    fun loadCover(thumbUrl: String?): VideoRatioLayout {
        Glide.with(coverImage)
            .load(thumbUrl)
            .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
            .into(coverImage)
        return this
    }

    fun setCoverBitmap(thumbUrl: Bitmap): VideoRatioLayout {
        coverImage.setImageBitmap(thumbUrl)
        return this
    }

    fun setCoverVisible(visible: Boolean): VideoRatioLayout {
        // Compares the current visibility with the request, so the view is only touched when it
        // changes; hiding uses GONE, so the cover takes no space.
        if (coverImage.visibility == VISIBLE != visible) {
            coverImage.visibility = if (visible) VISIBLE else GONE
        }
        return this
    }

    fun play(videoUrl: String, position: Long = 0L): VideoRatioLayout {
        videoPlayer.playVideo(videoUrl, position)
        return this
    }

    fun resume() {
        videoPlayer.resume()
    }

    fun pause() {
        videoPlayer.pause()
    }

    /**
     * Releases the player, then calls VideoCacheSource.release(), a call on a shared object rather
     * than on a member of this view.
     */
    fun release() {
        videoPlayer.releasePlayer()
        VideoCacheSource.release()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val layoutParams = progressBar.layoutParams
        if (layoutParams !is MarginLayoutParams) return
        val progressBarWidth = progressBar.measuredWidth
        val progressBarHeight = progressBar.measuredHeight

        val playerHeight = videoPlayer.bottom
        // Centers the bar horizontally and shifts it by leftMargin minus rightMargin; for a 1000
        // px wide view, a 600 px bar and no margins, left is 200.
        val centerLeft = (right - left - progressBarWidth) / 2 +
            layoutParams.leftMargin - layoutParams.rightMargin
        // Bottom-aligns the bar with whichever edge is higher on screen, the player's bottom or
        // this view's bottom.
        var centerTop = min(
            height,
            playerHeight
        ) - progressBarHeight
        // Move the bar down by the offset only when it still fits inside this view
        if (progressBottomOffset + centerTop + progressBarHeight < height) {
            centerTop += progressBottomOffset
        }
        progressBar.layout(
            centerLeft, centerTop, centerLeft + progressBarWidth,
            centerTop + progressBarHeight
        )
    }

    private fun bindPlayStateListener() {
        videoPlayer.playStateListener = (object : VideoPlayerControl {
            override fun onPlayStart() {}
            override fun onReady() {
                if (duration == 0L) {
                    duration = videoPlayer.getDuration()
                }
                if (progressBar.visibility != VISIBLE) {
                    progressBar.visibility = VISIBLE
                }
            }

            override fun onFirstFrame() {
                onVideoPlayFirstFrame?.invoke()
            }

            override fun onPlayComplete(duration: Long) {
            }

            // Hiding the bar here means onReady must fire again before it reappears.
            override fun onRelease(position: Long, duration: Long) {
                progressBar.visibility = GONE
            }

            override fun onProgress(progress: Int) {
                progressBar.progress = progress
            }

            override fun onBuffering() {}
        })
    }

    private fun bindSeekBarListener() {
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    // Progress is treated as a percentage of duration, so 60000 ms at progress 25
                    // seeks to 15000 ms. Multiplying before dividing keeps the Long math from
                    // truncating to 0.
                    videoPlayer.seekTo(duration * seekBar.progress / 100)
                }
            }
        })
    }
}
