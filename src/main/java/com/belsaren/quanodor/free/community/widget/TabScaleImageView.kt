/*
 * Animates an image view on selection. Selecting it cancels any running shrink, makes it visible
 * and scales it from 0.4 to full size over 200 ms with an overshoot. Deselecting it shrinks it to
 * 0.4 over 100 ms and then hides it.
 */
package com.belsaren.quanodor.free.community.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import androidx.appcompat.widget.AppCompatImageView

class TabScaleImageView @JvmOverloads constructor(
		context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
	private val showAnimator: AnimatorSet
	private val hideAnimator: AnimatorSet
	private val scaleXIn: ObjectAnimator
	private val scaleYIn: ObjectAnimator
	private val scaleXOut: ObjectAnimator
	private val scaleYOut: ObjectAnimator

	init {
		scaleXIn = ObjectAnimator.ofFloat(this, "scaleX", 0.4f, 1.0f)
		scaleYIn = ObjectAnimator.ofFloat(this, "scaleY", 0.4f, 1.0f)
		scaleXOut = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.4f)
		scaleYOut = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.4f)
		showAnimator = AnimatorSet()
		showAnimator.interpolator = AnticipateOvershootInterpolator()
		showAnimator.duration = 200
		showAnimator.playTogether(scaleYIn, scaleXIn)

		hideAnimator = AnimatorSet()
		hideAnimator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator?) {}
			// Belongs only to the shrink set, so the view is gone once it has shrunk.
			override fun onAnimationEnd(animation: Animator?) {
				visibility = View.GONE
			}

			override fun onAnimationCancel(animation: Animator?) {}
			override fun onAnimationStart(animation: Animator?) {}
		})
		hideAnimator.interpolator = AccelerateInterpolator()
		hideAnimator.duration = 100
		hideAnimator.playTogether(scaleXOut, scaleYOut)
	}

	override fun setSelected(selected: Boolean) {
		super.setSelected(selected)
		if (selected) {
			// Cancelling an AnimatorSet also calls onAnimationEnd, which sets GONE, so visibility
			// has to be set after this line to keep the view shown.
			hideAnimator.cancel()
			visibility = if (selected) View.VISIBLE else View.GONE
			showAnimator.start()
		} else {
			hideAnimator.start()
		}
	}

	/**
	 * Stops every animator and drops the listeners, so nothing changes the scale or visibility of
	 * the view once it is detached.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		showAnimator.cancel()
		showAnimator.removeAllListeners()
		hideAnimator.cancel()
		hideAnimator.removeAllListeners()
		scaleXIn.cancel()
		scaleYIn.cancel()
		scaleXOut.cancel()
		scaleYOut.cancel()
	}
}
