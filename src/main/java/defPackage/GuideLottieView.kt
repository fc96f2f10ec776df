package defPackage

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * The guide dialogs' animation: a Lottie view that, once an animation ends, waits the given time
 * and plays it again.
 */
class GuideLottieView(context: Context, attrs: AttributeSet?) : LottieAnimationView(context, attrs) {
    private var interruptWaitTime = 0L
    private val replay = Runnable { playAnimation() }

    init {
        addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                if (interruptWaitTime > 0 && isAttachedToWindow) {
                    postDelayed(replay, interruptWaitTime)
                }
            }
        })
    }

    fun setInterruptWaitTime(millis: Int) {
        interruptWaitTime = millis.toLong()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(replay)
        super.onDetachedFromWindow()
    }
}
