/*
 * Gives the first two list items a top gap of firstTopOffset and every later item a gap of
 * topSpacing, in pixels. No other side of the item is changed.
 */
package quanodor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(private val firstTopOffset: Int, private val topSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        val pos = recyclerView.getChildLayoutPosition(view)
        if (pos == 0 || pos == 1) {
            outRect.top = firstTopOffset
        } else {
            outRect.top = topSpacing
        }
    }
}
