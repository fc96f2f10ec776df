/*
 * Ruler-style picker where 51 tick marks scroll under a fixed centre line, and the tick under that
 * line gives a value between minProgress and maxProgress. Dragging changes scrollOffset, which
 * onDraw uses to place the ticks and progressFromOffset turns into the value sent to the listener.
 * On release the offset is clamped to the ruler ends or snapped to a whole or half step, and then
 * onSeekFinished fires. The ruler length equals the measured width, so a setProgress call made
 * before the first measure is stored and applied from onMeasure.
 */
package defPackage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.fennomex.camera.widget.R
import quanodor.ScreenUtils
import kotlin.math.floor

class HorizontalSeekBarView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Value shown when scrollOffset is 0, that is when tick 0 sits under the centre line.
     */
    private var minProgress = 0F
    private var lineSpacing = 0F
    private var downX = 0F
    /**
     * Ruler shift in pixels: 0 puts tick 0 at the centre and -measuredWidth puts tick 50 there; a
     * drag can push it past either end until release.
     */
    private var scrollOffset = 0f
    /**
     * Offset committed by the last release or setProgress; each drag adds its distance to it, so
     * the ruler continues from where it stopped.
     */
    private var lastOffset = 0f
    /**
     * Total ruler length, updated only in onMeasure when the width changes.
     */
    private var measuredWidth = 0
    /**
     * Value covered by one tick interval, (max - min) / 50; for a range of 0 to 100 that is 2.
     */
    private var stepValue = 0f
    private var seekBarListener: OnSeekBarListener? = null
    /**
     * Last value sent to onProgressChanged, used to drop repeats.
     */
    private var currentValue = 0f
    private val stepCount = 50
    private var maxProgress: Float = 100f
    /**
     * Int.MAX_VALUE means nothing is pending; any other value is waiting for the first measure.
     */
    private var pendingProgress: Float = Int.MAX_VALUE.toFloat()

    private var strokeWidth = 12f

    private var selectedLineColor = 0
    private var centerPointRadius = 0
    /**
     * True draws the dot fixed under the centre line; false hangs it under tick 25 so it scrolls
     * with the ruler.
     */
    private var centerPointSelect = false
    private var progressColor = 0

    /**
     * Ordinary ticks use lowLineHeight and every tenth tick uses middleLineHeight; highLineHeight
     * is the shared bottom of the ticks and the length of the centre line.
     */
    private var lowLineHeight = 0
    private var middleLineHeight = 0
    private var highLineHeight = 0

    private var lineWidth = 0
    private var pointMarginTop = 0

    private lateinit var linePaint: Paint
    private lateinit var selectedPaint: Paint
    private lateinit var centerPaint: Paint

    /**
     * Attributes fall back to resource defaults when they are missing or the context is null, and
     * the TypedArray is recycled once read.
     */
    init {
        val array = context?.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBarView)
        selectedLineColor = array?.getColor(
            R.styleable.HorizontalSeekBarView_selectedLineColor,
            ContextCompat.getColor(getContext(), R.color.horizontal_progress_high_line_color)
        ) ?: ContextCompat.getColor(getContext(), R.color.horizontal_progress_high_line_color)
        centerPointRadius = array?.run {
            getDimension(
                R.styleable.HorizontalSeekBarView_centerPointRadius,
                getContext().resources.getDimensionPixelSize(R.dimen.horizontal_progress_point_radius)
                    .toFloat()
            ).toInt()
        } ?: getContext().resources.getDimensionPixelSize(R.dimen.horizontal_progress_point_radius)
        centerPointSelect = array?.getBoolean(
            R.styleable.HorizontalSeekBarView_centerPointSelect,
            false
        ) ?: false
        array?.recycle()

        progressColor = ContextCompat.getColor(getContext(), R.color.horizontal_progress_color)
        strokeWidth = ScreenUtils.dp2px(getContext(), 6f).toFloat()

        lowLineHeight = resources.getDimensionPixelSize(R.dimen.horizontal_progress_low_line_height)
        middleLineHeight = resources.getDimensionPixelSize(R.dimen.horizontal_progress_middle_line_height)
        highLineHeight = resources.getDimensionPixelSize(R.dimen.horizontal_progress_high_line_height)
        lineWidth = resources.getDimensionPixelSize(R.dimen.horizontal_progress_line_width)
        pointMarginTop = resources.getDimensionPixelSize(R.dimen.horizontal_progress_point_margin_top)

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth.toFloat()
            color = progressColor
        }

        selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth.toFloat()
            color = selectedLineColor
        }

        centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = centerPointRadius.toFloat()
            color = progressColor
        }

    }

    interface OnSeekBarListener {
        fun onProgressChanged(progress: Float)
        fun onSeekFinished()
    }

    fun getOnSeekBarListener(): OnSeekBarListener? {
        return seekBarListener
    }

    fun setOnSeekBarListener(listener: OnSeekBarListener?) {
        this.seekBarListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While disabled, touches go to default View handling and the ruler stays still.
        if (!isEnabled) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
            }

            MotionEvent.ACTION_MOVE -> {
                // For example, lastOffset -300 and a 40 px drag to the left give -340.
                scrollOffset = event.x - downX + lastOffset
                notifyProgress(scrollOffset)
                invalidate()
            }

            MotionEvent.ACTION_UP -> {
                // An offset past either end is pinned to that end and reported; an offset inside
                // the range is snapped.
                if (scrollOffset > 0) {
                    scrollOffset = 0f
                    notifyProgress(scrollOffset)
                    invalidate()
                } else if (scrollOffset < -measuredWidth) {
                    scrollOffset = -measuredWidth.toFloat()
                    notifyProgress(scrollOffset)
                    invalidate()
                } else {
                    snapToStep()
                }
                lastOffset = scrollOffset
                seekBarListener?.onSeekFinished()
            }

        }
        // Consuming DOWN keeps the MOVE and UP events of the gesture coming to this view.
        return true
    }

    /**
     * Snaps to the nearest tick or to the midpoint between two ticks. With width equal to
     * measuredWidth and a 20 px pitch, an offset of -303 gives 15.15, and fraction 0.15 snaps to
     * -300. An offset of -310 gives 15.5 and stays on the half step. An offset of -318 gives 15.9
     * and snaps to -320.
     */
    private fun snapToStep() {
        if (scrollOffset > 0 || scrollOffset < -measuredWidth) return
        val screenCenter = width / 2f
        val barStart = screenCenter - measuredWidth / 2f
        val relativePos = ((barStart - scrollOffset) / (lineWidth + lineSpacing)).toDouble()
        if (relativePos < 0 - 0.2 && relativePos > stepCount + 0.2) return

        val index = floor(relativePos)
        val fraction = relativePos - index
        when {
            fraction < 0.2 -> {
                scrollOffset = -(index.toFloat()) * (lineWidth + lineSpacing)
                invalidate()
            }

            fraction > 1 - 0.2 -> {
                scrollOffset = -(index.toFloat() + 1) * (lineWidth + lineSpacing)
                invalidate()
            }

            else -> {
                scrollOffset = -(index.toFloat() + 0.5f) * (lineWidth + lineSpacing)
                invalidate()
            }
        }
    }

    /**
     * Either bound recomputes stepValue; the offset stays put, so the value shown changes with the
     * new range.
     */
    fun setMaxProgress(progress: Float) {
        this.maxProgress = progress
        stepValue = (maxProgress - minProgress) / stepCount
    }

    fun setMinProgress(progress: Float) {
        this.minProgress = progress
        stepValue = (maxProgress - minProgress) / stepCount
    }

    /**
     * Identical values, such as drags held past an end, produce no callback.
     */
    private fun notifyProgress(x: Float) {
        if (currentValue == progressFromOffset(x)) return

        currentValue = progressFromOffset(x)
        seekBarListener?.onProgressChanged(currentValue)
    }

    /**
     * Layout work runs only when the width changes. lineSpacing makes 50 intervals fill the width:
     * a width of 1000 and lineWidth 4 give (1000 - 200) / 50 = 16, which is a 20 px pitch.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (getMeasuredWidth() != measuredWidth) {
            measuredWidth = getMeasuredWidth()
            lineSpacing = (measuredWidth - stepCount * lineWidth).toFloat() / stepCount
            stepValue = (maxProgress - minProgress)  / stepCount
            if (pendingProgress != Int.MAX_VALUE.toFloat()) {
                setScrollForProgress(pendingProgress)
                pendingProgress = Int.MAX_VALUE.toFloat()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0..stepCount) {
            val x = scrollOffset + i * lineWidth + i * lineSpacing + measuredWidth / 2f
            val h = if (i % 10 == 0) middleLineHeight else lowLineHeight
            val sY = highLineHeight - h
            val eY = highLineHeight
            val mX = width / 2
            if (this.isEnabled) {
                // Setting the colours restores their alpha after a disabled pass has dimmed it.
                selectedPaint.color = selectedLineColor
                centerPaint.color = progressColor
                // Opacity falls linearly from 255 at the centre to 0 at the left edge and at twice
                // the centre; with mX 500, both x = 250 and x = 750 give 127.
                if (x <= mX) {
                    linePaint.alpha = (255 * x / mX).toInt()
                } else if (x >= mX) {
                    linePaint.alpha = (255 - 255 * (x - mX) / mX).toInt()
                } else {
                    linePaint.alpha = 255
                }
            } else {
                // 30% of 255, truncated to 76.
                val alpha = (255 * 30 / 100f).toInt()
                linePaint.alpha = alpha
                selectedPaint.alpha = alpha
                centerPaint.alpha = alpha
            }
            canvas.drawLine(x, sY.toFloat(), x, eY.toFloat(), linePaint)

            if (i == stepCount / 2 && !centerPointSelect) {
                canvas.drawCircle(
                    x,
                    (highLineHeight + pointMarginTop + centerPointRadius).toFloat(),
                    centerPointRadius.toFloat(),
                    centerPaint
                )
            }
        }

        // Drawn after the ticks so that it sits on top of them.
        canvas.drawLine(
            width / 2f,
            0F,
            width / 2f,
            highLineHeight.toFloat(),
            selectedPaint
        )
        if (centerPointSelect) {
            canvas.drawCircle(
                width / 2f,
                highLineHeight.toFloat() + pointMarginTop,
                centerPointRadius.toFloat(),
                centerPaint
            )
        }
    }

    /**
     * Before the first measure the pitch is unknown, so the value is parked and a layout is
     * requested.
     */
    fun setProgress(progress: Float) {
        if (measuredWidth <= 0) {
            pendingProgress = progress
            requestLayout()
            return
        }
        setScrollForProgress(progress)
        invalidate()
    }

    /**
     * Uses the committed offset, so during a drag it returns the value from the last release.
     */
    fun getProgress(): Float {
        return progressFromOffset(lastOffset)
    }

    /**
     * Inverse of progressFromOffset: progress 30 with min 0, step 2 and pitch 20 gives -300. It
     * also sets lastOffset so the next drag starts from this point.
     */
    private fun setScrollForProgress(progress: Float) {
        val newScrollOffset = (progress - minProgress) / stepValue * (lineWidth + lineSpacing)
        scrollOffset = -newScrollOffset
        lastOffset = scrollOffset
    }

    /**
     * The number of pitches scrolled times stepValue, plus minProgress; an offset of -300 gives
     * 300 / 20 * 2 = 30. The end checks read the scrollOffset field and pin the result to
     * minProgress or maxProgress.
     */
    private fun progressFromOffset(x: Float): Float {
        var offset = Math.abs(x)

        if (scrollOffset >= 0) {
            offset = 0f
        } else if (scrollOffset <= -measuredWidth) {
            offset = measuredWidth.toFloat()
        }
        return offset / (lineWidth + lineSpacing) * stepValue + minProgress
    }
}
