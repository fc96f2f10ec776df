/*
 * Draws a repeating ripple. A ValueAnimator loops a fraction from 0 to 1 every 1200 ms, and each
 * update redraws the view. onDraw then paints a white circle whose radius grows with the fraction
 * while its alpha fades. Nothing is drawn unless the animator is running, and stopping or
 * detaching cancels it.
 */
package defPackage

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A button's ripple: a circle that grows from the centre and fades, again and again, while running. */
class RippleAnimationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    fun startRippleAnimation() {
        animator.start()
    }

    fun stopRippleAnimation() {
        animator.cancel()
        fraction = 0f
        invalidate()
    }

    fun isRippleAnimationRunning(): Boolean = animator.isRunning

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!animator.isRunning) return
        // Alpha falls from 160 at the start to 0 at the end; at fraction 0.5 it is 80.
        paint.alpha = ((1f - fraction) * 160).toInt()
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f * fraction, paint)
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
