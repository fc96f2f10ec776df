/*
 * Adds 6dp of padding before the first frame and after the last, leaving inner items unpadded.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.base.DisplayUtils

class FrameSpacingDecoration :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = DisplayUtils.dp2px(parent.context, 6f).toInt()
        } else if (parent.adapter != null && parent.getChildAdapterPosition(view) + 1 == parent.adapter!!.itemCount) {
            outRect.right = DisplayUtils.dp2px(parent.context, 6f).toInt()
        }
    }
}
