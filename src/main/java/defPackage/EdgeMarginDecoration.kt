/*
 * Gives the first item a start margin and the item at lastPosition an end margin by editing each
 * child's layout margins, and leaves the decoration offsets to the base class.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EdgeMarginDecoration(private val startMargin: Int, private val endMargin: Int, private val lastPosition: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // Branches are checked in order, so with lastPosition 0 the only item gets startMargin and
        // never endMargin. With startMargin 16, endMargin 24 and lastPosition 9, item 0 gets left
        // 16, item 9 gets right 24 and all others get 0. NO_POSITION (-1) falls to else.
        when (itemPosition) {
            0 -> {
                (view.layoutParams as? RecyclerView.LayoutParams)?.run {
                    leftMargin = startMargin
                    rightMargin = 0
                }
            }

            lastPosition -> {
                (view.layoutParams as? RecyclerView.LayoutParams)?.run {
                    rightMargin = endMargin
                    leftMargin = 0
                }
            }
            else -> {
                (view.layoutParams as? RecyclerView.LayoutParams)?.run {
                    rightMargin = 0
                    leftMargin = 0
                }
            }
        }

        super.getItemOffsets(outRect, view, parent, state)
    }
}
