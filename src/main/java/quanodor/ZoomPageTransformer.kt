package quanodor

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class ZoomPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {

        val scale: Float
        if (position > 1
            || position < -1
        ) {
            // pages beyond the neighbours keep the minimum scale
            scale = 0.70f
        } else {
            // E.g. position 0.5 gives 0.85. At ±1 the scale reaches the 0.70 floor.
            scale = 1 - abs(position) * 0.30f
        }
        page.scaleX = scale
        page.scaleY = scale

        val pageWidth = page.width

        // the item index is kept in the page's tag
        val tag = page.tag as? Int ?: -1
        // toInt truncates toward zero, so for |position| below 1 this equals tag and d is 0.
        val currentPosition = tag - position.toInt()

        val d = if (tag > currentPosition) {
            -(pageWidth.toFloat() * 0.30f / 2) * (position - 1)
        } else if (tag < currentPosition) {
            (pageWidth.toFloat() * 0.30f / 2) * (-position - 1)
        } else {
            0f
        }
        // pull scaled pages back towards the centre
        page.translationX =
            if (position > 0) {
                // E.g. width 1000 at scale 0.85 shifts 37.5 px plus d.
                d + (1 - scale) * pageWidth / 4
            } else if (position < 0) {
                d - (1 - scale) * pageWidth / 4
            } else {
                d
            }
    }

    companion object
}
