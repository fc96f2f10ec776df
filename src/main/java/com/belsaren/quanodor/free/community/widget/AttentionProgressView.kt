/*
 * Draws a ring that fills counter-clockwise one step per frame, then animates a check mark for
 * success or a cross for failure inside it. Each onDraw schedules the next one through
 * postInvalidateDelayed, so the loop drives itself while running is true. reset starts the ring
 * from empty, and finish stores the result and jumps the ring to almost full. When the mark is
 * complete, complete gets the result after CHECK_FINISH_STATE ms.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.belsaren.quanodor.free.community.R

class AttentionProgressView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : View(context, attributeSet, defStyle) {
    private var lineDy: Int = 0        //当前对勾第一段的长度
    private var stepY: Int = 0         //类似上面
    private var firstLength: Int = 0   //当前绘制的对号第二条线的长度，用于绘制变化
    private var secondLength: Int = 0  //类似上面
    private var secondDy: Int = 0      //类似上面
    private val paint: Paint = Paint()
    private val arcRect: RectF = RectF()
    private var startX: Int = 0        //开始绘制叉的位置
    private var endX: Int = 0          //叉第二条线的起点
    private var startY: Int = 0
    private var centerY: Int = 0       //圆心
    private var leftX: Int = 0         //对勾的起点
    private var radius: Int = 0        //进度圆形大小
    private var limit: Int = 0         //叉的线段长度上限
    private var sweepProgress: Float = 0f //进度条的进度
    private var running: Boolean = false  //进度条是否正在显示
    private var resultState: Boolean? = null //对号或者成功的状态，true为对勾，false为叉
    var complete: ((Boolean?) -> Unit)? = null
    private var frameDelay = 20L
    private var completeThreshold = 50
    /**
     * True until finish is called, and while it is true the ring stops at step 44.
     */
    private var autoFinish = true

    companion object {
        const val CHECK_FINISH_STATE = 1000L
    }

    fun reset() {
        // After finish has stored a result, reset returns early.
        if (resultState != null) {
            return
        }
        sweepProgress = 0f
        running = true
        lineDy = 0
        stepY = 0
        firstLength = 0
        secondLength = 0
        secondDy = 0
        invalidate()
    }

    fun finish(result: Boolean) {
        // onDraw adds 1 first, which reaches completeThreshold 50, so the mark begins on the next
        // frame.
        sweepProgress = 49f
        frameDelay = 1
        // Restarts the loop, which may have halted at step 44, and later calls only swap the
        // result.
        if (!running || autoFinish) {
            autoFinish = false
            running = true
            resultState = result
            invalidate()
        }
        autoFinish = false
        resultState = result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // centerY is used for both axes, so the layout follows the width alone. A width of 200
        // gives leftX 60, radius 95, limit 63, startX and startY 67, and endX 133.
        centerY = measuredWidth / 2
        leftX = centerY - measuredWidth / 5
        radius = measuredWidth / 2 - 5

        limit = measuredWidth * 2 / 5 - 17
        startX = centerY - measuredWidth / 5 + 7
        startY = centerY - measuredWidth / 5 + 7
        endX = centerY + measuredWidth / 5 - 7

        arcRect.left = ((centerY - radius - 1).toFloat())
        arcRect.top = ((centerY - radius - 1).toFloat())
        arcRect.right = ((centerY + radius + 1).toFloat())
        arcRect.bottom = ((centerY + radius + 1).toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!running) {
            return
        }
        sweepProgress += 1
        paint.reset()
        paint.color = ContextCompat.getColor(context, R.color.color_FF27CD)
        paint.strokeWidth = 8f
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        // The sweep is -360 × sweepProgress / 50 starting from 184°, so step 25 gives -180° and
        // step 50 a full ring.
        canvas?.drawArc(arcRect, 184f, completeThreshold.let { -360 * sweepProgress / it }, false, paint)
        if (sweepProgress >= completeThreshold) {
            when (resultState) {
                true -> {
                    drawSuccessMark(canvas)
                }
                false -> {
                    drawFailureMark(canvas)
                }
                else -> {
                }
            }
        }
        // Without finish, the loop stops here with the ring at 44 of 50 steps, about 317°.
        if (sweepProgress >= 44 && autoFinish) {
            return
        }
        when (resultState) {
            true -> {
                // Frames continue until the long stroke exceeds radius - 8, and after that only
                // complete is posted.
                if (firstLength <= radius - 8) {
                    postInvalidateDelayed(frameDelay)
                } else {
                    postDelayed({
                        complete?.invoke(resultState)
                    }, CHECK_FINISH_STATE)
                }
            }
            false -> {
                if (secondLength < limit) {
                    postInvalidateDelayed(frameDelay)
                } else {
                    postDelayed({
                        complete?.invoke(resultState)
                    }, CHECK_FINISH_STATE)
                }
            }
            null -> postInvalidateDelayed(frameDelay)
        }
    }

    private fun drawFailureMark(canvas: Canvas?) {
        // This stroke grows 6 px per frame down-right and may pass limit, so 11 frames give 66 for
        // a limit of 63.
        if (lineDy < limit) {
            lineDy += 6
            stepY += 6
        }
        canvas?.drawLine(startX.toFloat(), startY.toFloat(), lineDy + startX.toFloat(), stepY + startY.toFloat(), paint)
        // The second stroke runs down-left from (endX, startY) in the same 6 px steps.
        if (lineDy >= limit) {
            firstLength += 6
            secondDy += 6
            secondLength = firstLength
            canvas?.drawLine(endX.toFloat(), startY.toFloat(), endX.toFloat() - secondLength, secondDy + startY.toFloat(), paint)
        }
    }

    private fun drawSuccessMark(canvas: Canvas?) {
        // The short stroke grows 3 px per frame at 45° and is clamped to radius / 3, which is 31
        // for a radius of 95.
        if (lineDy < radius / 3) {
            lineDy = minOf(lineDy + 3, radius / 3)
            stepY = lineDy
        }
        canvas?.drawLine(leftX.toFloat(), centerY.toFloat(), lineDy + leftX.toFloat(), stepY + centerY.toFloat(), paint)

        // This runs once: it seeds the long stroke at the short stroke's end, then moves lineDy
        // and stepY past radius / 3.
        if (lineDy == radius / 3) {
            firstLength = lineDy
            secondDy = stepY
            lineDy += 3
            stepY += 3
        }

        // The long stroke rises up-right, with x +3 and y -3 per frame.
        if (lineDy >= radius / 3 && firstLength <= radius - 8) {
            firstLength += 3
            secondDy -= 3
        }

        canvas?.drawLine(leftX.toFloat() + lineDy - 4f, centerY.toFloat() + stepY, leftX.toFloat() + firstLength, centerY.toFloat() + secondDy, paint)
    }
}
