/*
 * A card that plays a list video over a cover image and sizes itself from a width-to-height ratio.
 * onMeasure derives the height from the width and the ratio and records how far that height
 * exceeds the space offered. layoutChildren then places children with FrameLayout-style gravity
 * shifted by that offset. Player events pass on through three optional callbacks and also show or
 * hide the voice icon, whose mute state is stored in CommunitySharePref and reapplied on each play
 * and resume.
 */
package com.belsaren.quanodor.free.community.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.lite.GlideImageLoader
import quanodor.CommunitySharePref
import quanodor.formatCount
import quanodor.VideoPlayerControl
import kotlin.math.max

class VideoListPlayerCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): CardView(context, attrs, defStyleAttr) {
    /**
     * Half of the measured height that goes beyond the height the parent offered; each onMeasure
     * sets it, layoutChildren reads it, and it is 0 when nothing goes beyond.
     */
    private var verticalOffset = 0
    private val defaultGravity = Gravity.START or Gravity.TOP//内容默认的位置


    private val coverImage: ImageView
    private val videoPlayer: VideoPlayerView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_list_player_card, this)
        coverImage = findViewById(R.id.img_story_cover)
        videoPlayer = findViewById(R.id.video_play)
        videoPlayer.disableClick()
        // The icon's selected state means muted: a tap flips it, applies it to the player and
        // persists it so that later play and resume calls keep it.
        findViewById<ImageView>(R.id.iv_voice_sign).setOnClickListener {
            val silence = it.isSelected.not()
            setVoiceSilence(silence)
            CommunitySharePref.getInstance().setVoiceSilence(silence)
        }
        bindPlayListener()
    }

    /**
     * Width divided by height; while it is 0 or below, onMeasure keeps the parent's height spec.
     */
    private var ratio: Float = 0F

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    var onVideoPlayFirstFrame: (() -> Unit)? = null
    var onVideoPlayRelease: ((total: Long, current: Long) -> Unit)? = null
    var onVideoPlayComplete: ((current: Long) -> Unit)? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightResult = MeasureSpec.getSize(heightMeasureSpec)
        val widthResult = MeasureSpec.getSize(widthMeasureSpec)

        val heightSize: Int
        var heightSpec = heightMeasureSpec//布局的高度
        if (ratio > 0) {
            // For example a width of 1080 and a ratio of 0.75 give an exact height of 1440; if the
            // parent offered 1200, verticalOffset becomes (1440 - 1200) / 2 = 120.
            heightSize = (widthResult / ratio).toInt()
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        }
        //获取view显示的内容高度和父控件给定高度差的一半，下方layoutChildren布局的时候确定子view要偏移的位置
        verticalOffset = max(0, MeasureSpec.getSize(heightSpec) - heightResult) / 2
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutChildren(left, top, right, bottom, false)
    }

    /**
     * Places visible children relative to this view, using the bounds only for width and height,
     * and shifts them by verticalOffset: centered children move up, bottom-gravity children move
     * down, top-gravity ones stay, and other vertical gravities move up. onLayout passes false for
     * ignoreRightGravity; with true, a right-gravity child would stay at x 0.
     */
    private fun layoutChildren(leftBound: Int, topBound: Int, rightBound: Int, bottomBound: Int, ignoreRightGravity: Boolean) {
        val count = childCount
        val parentLeft = leftBound//父控件左
        val parentRight = rightBound//右
        val parentTop = topBound//上
        val parentBottom = bottomBound//下
        val width = parentRight - parentLeft//宽
        val height = parentBottom - parentTop//高
        for (index in 0 until count) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                // CardView is a FrameLayout, so its children carry FrameLayout params, and a
                // gravity of -1 means none was set.
                val childParam = child.layoutParams as FrameLayout.LayoutParams
                val childWidth = child.measuredWidth//子view的宽
                val childHeight = child.measuredHeight//子view的高
                var gravity = childParam.gravity//获取布局属性，没设置就是defaultGravity
                if (gravity == -1) {
                    gravity = defaultGravity
                }
                val layoutDirection = layoutDirection
                val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)//gravity 方向设置
                var left = 0
                var top = 0
                var l = 0
                when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.TOP -> top = childParam.topMargin
                    Gravity.CENTER_VERTICAL -> {
                        // With a height of 1440, a 400 px child, zero margins and an offset of
                        // 120, top is (1440 - 400) / 2 - 120 = 400.
                        top = (height - childHeight) / 2 + childParam.topMargin - childParam.bottomMargin
                        top -= verticalOffset
                    }
                    Gravity.BOTTOM -> top = height - childHeight - childParam.bottomMargin + verticalOffset
                    else -> top = childParam.topMargin - verticalOffset
                }//获取view y轴要偏移的像素
                when (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    Gravity.CENTER_HORIZONTAL -> l = (width - childWidth) / 2 + childParam.leftMargin - childParam.rightMargin
                    Gravity.RIGHT ->
                        if (!ignoreRightGravity) {
                            l = width - childWidth - childParam.rightMargin
                        }
                    Gravity.LEFT -> l = childParam.leftMargin
                    else -> l = childParam.leftMargin
                }
                left = l
                child.layout(left, top, left + childWidth, top + childHeight)
            }
        }
    }

    private fun bindPlayListener() {
        videoPlayer.playStateListener = (object : VideoPlayerControl {
            override fun onPlayStart() {
            }

            // The first frame is forwarded as onVideoPlayFirstFrame, and it reveals the voice icon.
            override fun onFirstFrame() {
                onVideoPlayFirstFrame?.invoke()
                if (findViewById<ImageView>(R.id.iv_voice_sign).visibility != View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_voice_sign).visibility = View.VISIBLE
                }
            }

            override fun onReady() {
            }

            // The release forwards the last position and the duration to onVideoPlayRelease and hides
            // the voice icon.
            override fun onRelease(total: Long, current: Long) {
                onVideoPlayRelease?.invoke(total, current)
                if (findViewById<ImageView>(R.id.iv_voice_sign).visibility == View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_voice_sign).visibility = View.GONE
                }
            }

            override fun onProgress(vol: Int) {
            }

            override fun onBuffering() {
            }

            // A completed loop is forwarded to onVideoPlayComplete with the duration.
            override fun onPlayComplete(milliSeconds: Long) {
                onVideoPlayComplete?.invoke(milliSeconds)
            }
        })
    }


    val currentPlayTime: Long
        get() = videoPlayer.getCurrentPlayTime()

    fun setThumbUrl(thumbUrl: String) {
        thumbUrl.let {
            GlideImageLoader.loadImageOrResource(
                coverImage, it,
                R.drawable.a_logo_app_placeholder_icon,
                R.drawable.a_logo_app_placeholder_icon, DiskCacheStrategy.DATA, useWebp = true)
        }
    }

    fun setWatchNum(watchNum: Int) {
        val watchNumber = findViewById<TextView>(R.id.tv_watch_counts)
        // A count of 0 or less hides the label, though its text is still set.
        watchNumber.visibility = if (watchNum > 0) View.VISIBLE else View.GONE
        watchNumber.text = formatCount(watchNum)
    }

    private fun setVoiceSilence(silence: Boolean) {
        findViewById<ImageView>(R.id.iv_voice_sign).isSelected = silence
        videoPlayer.voiceSilence = silence
    }

    /**
     * Returns at once while a video is playing, so a new URL is ignored until playback stops;
     * otherwise the stored mute state is applied before playback starts.
     */
    fun play(videoUrl: String) {
        if (videoPlayer.isPlaying()) {
            return
        }
        setVoiceSilence(CommunitySharePref.getInstance().isVoiceSilence())
        videoPlayer.playVideo(videoUrl)
    }

    fun pause() {
        videoPlayer.pause()
    }

    fun resume() {
        // Reapplies the stored mute state, so a change saved while this card was paused takes
        // effect on resume.
        setVoiceSilence(CommunitySharePref.getInstance().isVoiceSilence())
        videoPlayer.resume()
    }
}
