package defPackage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring progress of the upload and download dialogs: a grey track and an arc for the progress
 * (0..1). With a fixed percentage the arc shows the progress at once; otherwise it moves towards
 * it by the spin speed (a fraction of the ring a frame).
 */
class CircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(0x1E, 0x88, 0xE5) }
    private val bounds = RectF()
    private var target = 0f
    private var shown = 0f
    private var fixedPercentage = false
    private var spinSpeed = 0.05f

    fun setProgress(progress: Float) {
        target = progress
        if (fixedPercentage) shown = progress
        invalidate()
    }

    fun getProgress(): Float = target

    fun setFixedPercentage(fixedPercentage: Boolean) {
        this.fixedPercentage = fixedPercentage
    }

    fun setSpinSpeed(speed: Float) {
        spinSpeed = speed
    }

    fun reset() {
        target = 0f
        shown = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = width / 12f
        track.strokeWidth = stroke
        arc.strokeWidth = stroke
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawOval(bounds, track)
        canvas.drawArc(bounds, -90f, 360f * shown, false, arc)
        if (shown != target) {
            shown = if (shown < target) minOf(target, shown + spinSpeed) else target
            postInvalidateOnAnimation()
        }
    }
}
