/*
 * Wraps a RoundSeekBar and a floating bubble label from the filter_progress_view layout into one
 * vertical control. The constructor reads the type, maximum, initial value and bubble flag from
 * styled attributes, applies them to the seek bar and sizes the bar from the screen width. Drag
 * callbacks move the bubble above the thumb, write the whole-number progress into it and forward
 * events to progressListener. A CallbackHandler fed messages 100 and 101 shows or hides the bubble
 * after delays, and public setters later change the bar type, background color and progress.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.utils.ScreenUtils2

class FilterProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    
    private var progressType = 0
    private var maxValue = 100f

    private val screenWidth = ScreenUtils2.getScreenWidth(context)
    /**
     * Scales with the screen: a 1080 px wide screen gives 129.6, which is truncated to 129 px when
     * applied to the seek bar.
     */
    private val seekBarHeight = screenWidth * 0.12f
    private var bubbleHidden = true
    /**
     * Both actions change the bubble only while bubbleHidden is true, switching between INVISIBLE
     * and VISIBLE; when it is false they keep the bubble GONE.
     */
    private val handler = CallbackHandler().apply {
        setOnFirstAction {
            val bubbleView = findViewById<FrameLayout>(R.id.fl_bubble_view)
            bubbleView?.visibility = if (bubbleHidden) View.INVISIBLE else View.GONE
        }
        setOnSecondAction {
            val bubbleView = findViewById<FrameLayout>(R.id.fl_bubble_view)
            bubbleView?.visibility = if (bubbleHidden) View.VISIBLE else View.GONE
        }
    }
    var progressListener: PagerCallback? = null

    init {
        // Attributes are read by index, so the entry order in the FilterProgressBar styleable
        // decides which value lands in which field.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterProgressBar)
        progressType = typedArray.getInt(3, 0)
        maxValue = typedArray.getFloat(2, 100f)
        val initialValue = typedArray.getFloat(1, 0f)
        bubbleHidden = typedArray.getBoolean(0, true)
        typedArray.recycle()

        LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.filter_progress_view, this)
        orientation = VERTICAL
        // 初始化气泡视图
        findViewById<FrameLayout>(R.id.fl_bubble_view)?.apply {
            visibility = if (bubbleHidden) View.INVISIBLE else View.GONE
        }
        
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {

            setProgressType(this@FilterProgressView.progressType)
            setMaxValue(this@FilterProgressView.maxValue)
            setCurrentProgress(initialValue)
            layoutParams.height = seekBarHeight.toInt()

        }
        initSeekBarListeners()
    }

    /**
     * 初始化进度条的拖动监听
     */
    private fun initSeekBarListeners() {
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {
            // Example with 3x density, a 120 px bubble, a 1000 px bar and max 100: type 0 at
            // progress 50 gives 0.5*976 - 60 + 66 = 494, and any other type starts from the bar's
            // centre, 500 + 0.5*(500-18) - 60 + 60 = 741. If the bubble is missing, the full 36 dp
            // is subtracted instead of half its width, and before layout its width of 0 gives no
            // correction.
            progressChanged = { progress ->
                // 更新气泡位置
                val bubbleView = this@FilterProgressView.findViewById<FrameLayout>(R.id.fl_bubble_view)
                val bubbleWidth = bubbleView?.width?.div(2) ?: dpToPx(36f).toInt()
                val xPos = if (this@FilterProgressView.progressType==0){
                    (progress / this@FilterProgressView.maxValue * (measuredWidth - dpToPx(8f)) - bubbleWidth) + dpToPx(22f)
                } else {
                    (measuredWidth / 2 + (progress / this@FilterProgressView.maxValue * (measuredWidth / 2 - dpToPx(6f))) - bubbleWidth) + dpToPx(20f)
                }
                this@FilterProgressView.findViewById<FrameLayout>(R.id.fl_bubble_view)?.apply {
                    // Falls back to new wrap_content params when the bubble's params are not
                    // margin-based; only the left margin is replaced.
                    val layoutParams = (this.layoutParams as? ViewGroup.MarginLayoutParams)
                        ?: ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                    layoutParams.setMargins(
                        xPos.toInt(),
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin
                    )

                    findViewById<TextView>(R.id.tv_bubble_progress)?.text = progress.toInt().toString()
                    this.layoutParams = layoutParams
                }

                progressListener?.onPageScrolled(progress.toInt())
            }
            // Clears pending message 100 so a delayed action cannot change the bubble while the
            // finger is down.
            startTrackingTouch = {
                this@FilterProgressView.handler.removeMessages(100)
                this@FilterProgressView.findViewById<FrameLayout>(R.id.fl_bubble_view)?.visibility = if (bubbleHidden) View.VISIBLE else View.GONE
                progressListener?.onClose()
            }
            // Removing before sending keeps a single message 100 queued, so each release restarts
            // the one-second delay.
            stopTrackingTouch = { progress ->
                // 结束拖拽
                this@FilterProgressView.handler.removeMessages(100)
                this@FilterProgressView.handler.sendEmptyMessageDelayed(100, 1000)
                progressListener?.onPageSelected(progress.toInt())
            }
        }
    }

    /**
     * Clears both queued messages, then reschedules 101 after 300 ms and 100 after 1000 ms, so
     * repeated calls keep pushing both out.
     */
    fun resetBubbleTimer() {
        handler.removeMessages(100)
        handler.removeMessages(101)
        handler.sendEmptyMessageDelayed(101, 300)
        handler.sendEmptyMessageDelayed(100, 1000)
    }

    /**
     * Also stored here so later bubble positions in progressChanged use the formula that matches
     * the bar.
     */
    fun setProgressBarType(type: Int) {
        progressType = type
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.setProgressType(progressType)
    }

    fun setTranslucentBackground(){
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {
            setBackground(com.ptu.photoeditor.R.color.color_33ffffff)
        }
    }

    fun setOverlayBackground(){
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {
            setBackground(com.ellevan.edit.R.color.colorOverlay)
        }
    }

    fun setFilterBackground(colorId: Int) {
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {
            setBackground(colorId)
        }
    }

    fun setProgress(progress: Float) {
        findViewById<RoundSeekBar>(R.id.filter_seek_bar)?.apply {
            setCurrentProgress(progress)
        }
    }

    private fun dpToPx(dp: Float): Float {
        return DisplayUtils.dp2px(context, dp).toFloat()
    }

    companion object
}
