/*
 * Animates a view's width, height and bottom margin together over 300 ms, then runs a callback.
 * Two integer ValueAnimators each write into the view's layout params on every frame and request a
 * layout. An AnimatorSet plays them in parallel, so they share one duration and one set of end
 * events.
 */
package defPackage

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

object AnimationHelper {

    fun animateSizeAndMargin(
        view: View?,
        fromSize: Int,
        toSize: Int,
        fromMargin: Int,
        toMargin: Int,
        onEnd: (() -> Unit)?
    ) {
        // Width and height get the same value on each frame, so the view stays square. A null view
        // makes every frame do nothing.
        val sizeAnimator = ValueAnimator.ofInt(fromSize, toSize).apply {
            addUpdateListener {
                val value = it.animatedValue as? Int ?: toSize
                if (view != null) {
                    view.layoutParams?.width = value
                    view.layoutParams?.height = value
                    view.requestLayout()
                }
            }
        }

        val marginAnimator = ValueAnimator.ofInt(fromMargin, toMargin).apply {
            addUpdateListener {
                val marginBottom = it.animatedValue as? Int ?: toSize
                // If the view's params are not margin params, a new WRAP_CONTENT set is built.
                // Assigning it replaces the view's earlier width and height.
                val marginParams =
                    view?.layoutParams as? ViewGroup.MarginLayoutParams ?: ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                marginParams.bottomMargin = marginBottom
                if (view != null) {
                    view.layoutParams = marginParams
                    view.requestLayout()
                }
            }
        }

        AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) { }
                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }

                // Cancelling also invokes onEnd, so the caller's follow-up runs whether or not the
                // animation finishes.
                override fun onAnimationCancel(animation: Animator) {
                    onEnd?.invoke()
                }

                override fun onAnimationStart(animation: Animator) { }
            })
            playTogether(sizeAnimator, marginAnimator)
            // The duration set on the AnimatorSet applies to both child animators.
            duration = 300
            start()
        }
    }

}
