/*
 * Two-step guide overlay. A tap on the button in the first step hides that step, calls nextInvoke
 * with true, and shows the second step with a long-press animation. The got-it button calls
 * nextInvoke with false and hides the overlay.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.fennomex.camera.base.DisplayUtils
import quanodor.ScreenUtils
import com.fennomex.camera.lite.R as LiteR

class GuidePreviewView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Receives true when the guide moves to the second step and false when it is dismissed.
     */
    var nextInvoke: ((Boolean) -> Unit)? = null
    /**
     * Lets the button act only once.
     */
    private var isFirstGuideStep = true

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_camera_guide_preview_page, this)

        findViewById<ImageView>(LiteR.id.iv_more)?.apply {
            val sideLen = getElementWidth()
            layoutParams.width = sideLen
            layoutParams.height = sideLen

            setOnClickListener {
                onMoreClicked()
            }
        }

        findViewById<TextView>(LiteR.id.tv_got_it)?.apply {
            setOnClickListener {
                nextInvoke?.invoke(false)
                this@GuidePreviewView.visibility = View.GONE
            }
        }

        // Root listeners claim taps and long presses so they do not pass through to views
        // underneath.
        setOnClickListener(BlankClickListener)
        setOnLongClickListener(ConsumingLongClickListener)
    }

    private fun onMoreClicked() {
        if (isFirstGuideStep) {
            findViewById<ConstraintLayout>(LiteR.id.layout_guide_1)?.isVisible = false
            findViewById<GuideLottieView>(LiteR.id.lottie_view)?.run {
                // Resumes a paused animation before the next asset plays.
                if (isGuidePaused()) resumeGuide()
            }
            isFirstGuideStep = false
            nextInvoke?.invoke(true)
            findViewById<ConstraintLayout>(LiteR.id.layout_guide_2)?.isVisible = true
            playGuide("camera_element_long_press.json")
        }
    }

    /**
     * Acts only while the overlay and the second step are visible and the animation is running;
     * each return inside run exits the whole function.
     */
    fun pauseGuideAnimation() {
        if (visibility != View.VISIBLE) return
        findViewById<ConstraintLayout>(LiteR.id.layout_guide_2)?.run {
            if (visibility != View.VISIBLE) return
            this@GuidePreviewView.findViewById<GuideLottieView>(LiteR.id.lottie_view)?.run {
                if (isGuidePaused()) return
                pauseGuide()
            }
        }
    }

    fun resumeGuideAnimation() {
        if (visibility != View.VISIBLE) return
        findViewById<ConstraintLayout>(LiteR.id.layout_guide_2)?.run {
            if (visibility != View.VISIBLE) return
            this@GuidePreviewView.findViewById<GuideLottieView>(LiteR.id.lottie_view)?.run {
                if (!isGuidePaused()) return
                resumeGuide()
            }
        }
    }

    var onBackPressed: (() -> Unit)? = null
    /**
     * Returns false after hiding a visible overlay, and true when it was already hidden.
     */
    fun handleBackPress(): Boolean {
        if (visibility == View.VISIBLE) {
            onBackPressed?.invoke()
            visibility = View.GONE
            return false
        }
        return true
    }

    private fun playGuide(assetsName:String) {
        GuideAnimationLoader.playGuide(
            findViewById(LiteR.id.lottie_view),
            assetsName
        )
    }

    /**
     * Same formula as ElementContainerView uses for element size, so the button matches a toolbar
     * element.
     */
    private fun getElementWidth(): Int {
        val screenWidth = ScreenUtils.getScreenWidth(context).toInt()
        val sideMargin = DisplayUtils.dp2px(context, 20f) * 4
        val itemSizeSum = screenWidth - sideMargin
        return (itemSizeSum / 5f).toInt()
    }
}
