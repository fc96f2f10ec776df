/*
 * Clips a view to a rounded rectangle of the given radius, sized from the width and height of the
 * view's globally visible rectangle.
 */
package quanodor

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        if (view != null && outline != null) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            outline.setRoundRect(Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0), radius)
        }
    }
}
