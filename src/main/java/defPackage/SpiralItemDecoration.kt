/*
 * Adds a 6 dp gap before the first item and after the last item of a horizontal list; super leaves
 * every other item with zero offsets.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.DisplayUtils

/**
 * 风格化列表左右间隔
 */
class SpiralItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        when (itemPosition) {
            0 -> outRect.left = DisplayUtils.toPx(parent.context, 6f).toInt()
            // With a null adapter this branch value is null and matches no position. With exactly
            // one item, position 0 takes the first branch, so that item gets only the left gap.
            parent.adapter?.let { it.itemCount - 1 } -> outRect.right =
                DisplayUtils.toPx(parent.context, 6f).toInt()
        }
    }
}
