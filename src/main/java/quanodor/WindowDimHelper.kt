/*
 * Fades an Activity window's alpha between two values over 300 ms, to dim and restore the screen
 * around dialogs and popups.
 */
package quanodor

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.WindowManager

class WindowDimHelper {
    companion object {
        fun animateWindowAlpha(context: Context, start: Float, end: Float) {
            val act = context as? Activity ?: return
            val animator = ValueAnimator.ofFloat(start, end)
            animator.duration = 300
            // Every frame writes the new alpha back and sets the dim flag. The flag is cleared
            // only when the value reaches exactly 1f, as at the end of a fade back in.
            animator.addUpdateListener {
                val attributes = act.window.attributes
                attributes.alpha = it.animatedValue as? Float ?: end
                act.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                act.window.attributes = attributes
                if (attributes.alpha == 1f) {
                    act.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
            animator.start()
        }
    }
}
