/*
 * Sets the spacing around each cell of a GridLayoutManager list. An item's column, from its
 * adapter position modulo the span count, picks the left and right gaps, and its row picks the top
 * and bottom gaps. The first row gets extra room at the top and the trailing items get a large
 * bottom gap. Only offsets are set and nothing is drawn.
 */
package quanodor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {
    private val disX = ScreenUtils.dp2px(context, 6f)
    private val disY = ScreenUtils.dp2px(context, 8f)
    private val top = ScreenUtils.dp2px(context, 15f)
    private val edge = ScreenUtils.dp2px(context, 14f)
    private val bottom = ScreenUtils.dp2px(context, 48f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Works only with a GridLayoutManager and an attached adapter; otherwise outRect is left
        // unchanged.
        val manager = parent.layoutManager as? GridLayoutManager
        manager?.let {
            val spanCount = it.spanCount
            val count = parent.adapter?.itemCount ?: return
            val index = parent.getChildAdapterPosition(view)
            val position = index % spanCount
            when (position) {
                // Column 0 gets the wider edge gap on its left. With spanCount 2, index 5 gives 5
                // % 2 = 1, which takes the next branch.
                0 -> {
                    outRect.left = edge
                    outRect.right = disX
                }
                // Column 1 gets the wider edge gap on its right.
                1 -> {
                    outRect.left = disX
                    outRect.right = edge
                }
                else -> {
                    outRect.left = disX
                    outRect.right = disX
                }
            }

            when {
                index < spanCount -> {
                    outRect.top = top
                    outRect.bottom = disY
                }
                // With count 7 and spanCount 2 this matches index >= 6, so only the last item gets
                // the 48dp bottom gap.
                index >= count - (spanCount - 1) -> {
                    outRect.top = disY
                    outRect.bottom = bottom
                }
                else -> {
                    outRect.top = disY
                    outRect.bottom = disY
                }
            }
        }
    }
}
