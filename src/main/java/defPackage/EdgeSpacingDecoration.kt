/*
 * Pads the left edge of the first item and the right edge of the last item in a list by half the
 * screen width minus 35dp, which lets the end items scroll to the middle of the screen.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.ScreenUtils

class EdgeSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.run {
            val position = parent.getChildAdapterPosition(view)
            // With a single item only the left inset is set, because the last-item check sits in
            // the else branch. For example, a 1080 px screen at density 3 gives 540 - 105 = 435
            // px.
            if (position == 0) {
                left = (ScreenUtils.getScreenWidth(parent.context) / 2 - ScreenUtils.dp2px(parent.context, 35f)).toInt()
            } else if (null != parent.adapter) {
                val count = (parent.adapter?.itemCount ?: 0)
                if (position + 1 == count) {
                    right = (ScreenUtils.getScreenWidth(parent.context) / 2 - ScreenUtils.dp2px(parent.context, 35f)).toInt()
                }
            }
        }
    }

}
