/*
 * Gives every item a 4dp gap on its left and right, converted to pixels once at construction; the
 * top and bottom offsets stay zero.
 */
package quanodor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var spacing = ScreenUtils.dpToPx(context, 4f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        outRect.right = spacing
    }
}
