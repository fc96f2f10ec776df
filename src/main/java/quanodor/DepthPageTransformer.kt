/*
 * The page left of centre stays whole while the page to its right fades and shrinks, and pages
 * more than one width away are hidden.
 */
package quanodor

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page turn where the leaving page fades and shrinks behind the coming one.
 */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 || position > 1 -> page.alpha = 0f
            position <= 0 -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            else -> {
                // At position 0.5, alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
                page.alpha = 1 - position
                // This cancels the pager's own slide, so the page stays in place while it fades.
                page.translationX = page.width * -position
                val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position)
                page.scaleX = scale
                page.scaleY = scale
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
