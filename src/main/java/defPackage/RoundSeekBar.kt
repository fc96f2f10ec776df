/*
 * Draws a horizontal slider: a rounded background track with a white fill inside it, in one of two
 * modes chosen by progressType. Mode 0 fills from the left edge toward the value; any other mode
 * fills from the center, leftward for negative values and rightward for positive ones, with a line
 * at the center. onMeasure sizes the track from the view height, onDraw turns currentProgress into
 * pixel bounds, and touch handling does the reverse mapping and notifies progressChanged. Callers
 * observe changes only through the three lambda properties.
 */
package defPackage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.ellevan.edit.R
import com.fennomex.camera.base.DisplayUtils
import kotlin.math.abs

class RoundSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    companion object

    private var radius = 0f
    private val backgroundPaint: Paint
    private val thumbPaint: Paint
    private val strokePaint: Paint
    // 0 is 从左往右, 1 is 从中间到两边
    private var progressType = 0

    /**
     * Inset kept between the track edge and the fill on every side, and the fill's minimum left
     * position in mode 0.
     */
    private val thumbPadding = dpToPx(3f)

    private val trackRect = RectF()
    private val progressRect = RectF()
    private var progressLeft = 0f
    private var progressRight = 0f

    private var maxValue = 100f
    private var currentProgress = 0f

    var progressChanged: ((Float) -> Unit)? = null
    var startTrackingTouch: (() -> Unit)? = null
    var stopTrackingTouch: ((Float) -> Unit)? = null

    /**
     * Radii run top-left, top-right, bottom-right, bottom-left, so this set rounds only the left
     * corners, used when the center-mode fill lies left of center.
     */
    private val topCornerRadii = floatArrayOf(
            dpToPx(16f), dpToPx(16f),
            0f, 0f,
            0f, 0f,
            dpToPx(16f), dpToPx(16f)
    )

    /**
     * This set rounds only the right corners, used when the center-mode fill extends right of
     * center.
     */
    private val bottomCornerRadii = floatArrayOf(
            0f, 0f,
            dpToPx(16f), dpToPx(16f),
            dpToPx(16f), dpToPx(16f),
            0f, 0f
    )

    private val clipPath = Path()

    init {
        backgroundPaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.colorOverlay)
            style = Paint.Style.FILL
        }

        thumbPaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, android.R.color.white)
            style = Paint.Style.FILL
        }

        strokePaint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, android.R.color.white)
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
    }

    fun setBackground(res: Int) {
        backgroundPaint.color = ContextCompat.getColor(context, res)
        invalidate()
    }

    fun setMaxValue(value: Float) {
        maxValue = value
        invalidate()
    }

    fun setProgressType(type: Int) {
        progressType = type
        invalidate()
    }

    /**
     * The value is stored unclamped, and progressChanged fires for programmatic updates just as
     * for touches.
     */
    fun setCurrentProgress(value: Float) {
        currentProgress = value
        invalidate()
        progressChanged?.invoke(currentProgress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val newWidth = measuredWidth.toFloat()
        val newHeight = measuredHeight.toFloat()

        // The track is a vertically centered band whose height equals radius; a 100px-tall view
        // gives radius 45, top 27.5 and bottom 72.5.
        radius = newHeight * 0.45f
        trackRect.left = 0f
        trackRect.right = newWidth
        trackRect.top = (newHeight - radius) / 2
        trackRect.bottom = newHeight - ((newHeight - radius) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        canvas?.drawRoundRect(trackRect, radius, radius, backgroundPaint)

        val newWidth = measuredWidth.toFloat()
        if (progressType == 0) {
            if (currentProgress <= 0) {
                progressRight = thumbPadding
            } else {
                // Inverse of the touch mapping: with width 400, padding 10 and max 100, progress
                // 52.6 puts the right edge at about 205.
                progressRight = currentProgress / maxValue * (newWidth - thumbPadding)
            }
            progressLeft = thumbPadding
        } else {
            // 中分进度条
            if (currentProgress >= 0) {
                // Positive values grow the fill right from center, negative ones left, both scaled
                // to half the width minus the inset.
                progressRight = newWidth / 2 + ((newWidth / 2 - thumbPadding) * currentProgress / maxValue)
                progressLeft = newWidth / 2
            } else {
                progressRight = newWidth / 2 
                progressLeft = (newWidth / 2) - ((newWidth / 2 - thumbPadding) * abs(currentProgress) / maxValue)
            }
        }

        progressRect.left = progressLeft
        progressRect.right = progressRight
        // The fill sits inside the track, inset vertically by thumbPadding.
        progressRect.top = trackRect.top + thumbPadding
        progressRect.bottom = trackRect.bottom - thumbPadding
        if (progressType == 0) {
            canvas?.drawRoundRect(progressRect, radius - thumbPadding, radius - thumbPadding, thumbPaint)
        } else {
            clipPath.reset()
            // A right edge exactly at center means the fill lies left of it, or is empty at zero,
            // so the left-rounded radii are used; otherwise the right-rounded ones.
            if (progressRight == measuredWidth.toFloat() / 2) {
                clipPath.addRoundRect(progressRect, topCornerRadii, Path.Direction.CW)
            } else {
                clipPath.addRoundRect(progressRect, bottomCornerRadii, Path.Direction.CW)
            }
            canvas?.drawLine(newWidth / 2, progressRect.top, newWidth / 2, progressRect.bottom, strokePaint)
            canvas?.drawPath(clipPath, thumbPaint)
        }

        super.onDraw(canvas)
    }

    /**
     * Every non-null event is consumed; only DOWN and MOVE change progress, and UP hands the final
     * value to stopTrackingTouch.
     */
    override fun onTouchEvent(me: MotionEvent?): Boolean {
        if (me != null) {
            when (me.action) {
                MotionEvent.ACTION_DOWN -> {
                    startTrackingTouch?.invoke()
                    updateProgressFromTouch(me)
                }
                MotionEvent.ACTION_UP -> {
                    stopTrackingTouch?.invoke(currentProgress)
                }
                MotionEvent.ACTION_MOVE -> {
                    updateProgressFromTouch(me)
                }
                else -> {

                }
            }
            return true
        }
        return super.onTouchEvent(me)
    }


    /**
     * Maps a touch x back to progress, clamped to 0..maxValue in mode 0 and to -maxValue..maxValue
     * in center mode.
     */
    private fun updateProgressFromTouch(event: MotionEvent) {
        if (progressType == 0) {
            if (event.x <= thumbPadding) {
                progressRight = thumbPadding
                progressLeft = thumbPadding
                currentProgress = 0f
            } else if (event.x <= measuredWidth - thumbPadding) {
                progressRight = event.x
                progressLeft = thumbPadding
                // Example: width 400, padding 10, max 100 and x 205 give 205 / 390 * 100, about
                // 52.6.
                currentProgress = event.x / (measuredWidth - thumbPadding) * maxValue
            } else {
                progressLeft = thumbPadding
                progressRight = measuredWidth - thumbPadding
                currentProgress = maxValue
            }
        } else {
            // 中分进度条
            if (event.x < thumbPadding) {
                progressRight = measuredWidth.toFloat() / 2
                progressLeft = thumbPadding
                currentProgress = -maxValue
            } else if (event.x <= measuredWidth / 2) {
                progressRight = measuredWidth.toFloat() / 2
                progressLeft = event.x
                // Example: width 400, padding 10, max 100 and x 100 give -(200 - 100) / (200 - 10)
                // * 100, about -52.6.
                currentProgress = -(progressRight - progressLeft) / (progressRight - thumbPadding) * maxValue
            } else if (event.x <= measuredWidth - thumbPadding) {
                progressRight = event.x
                progressLeft = measuredWidth.toFloat() / 2
                // Example: with the same sizes, x 300 gives (300 - 200) / 190 * 100, about 52.6.
                currentProgress = (progressRight - progressLeft) / (measuredWidth.toFloat() / 2 - thumbPadding) * maxValue
            } else {
                progressLeft = measuredWidth.toFloat() / 2
                progressRight = measuredWidth - thumbPadding
                currentProgress = maxValue
            }
        }

        progressChanged?.invoke(currentProgress)
        // onDraw recomputes progressLeft and progressRight from currentProgress, so the bounds set
        // above take effect only through currentProgress.
        invalidate()
    }

    private fun dpToPx(f: Float): Float {
        return DisplayUtils.dp2px(context, f)
    }
}
