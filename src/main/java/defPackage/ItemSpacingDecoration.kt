/*
 * Gives each RecyclerView item the same top and bottom padding, and picks its side padding by
 * whether its adapter position is even or odd.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.AppContext
import quanodor.ScreenUtils

// Two-column grid: outer edges get the wider spacing, inner edges the narrower one.
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    /**
     * Both sizes are converted from dp once, when the decoration is built.
     */
    private val verticalSpacing = ScreenUtils.dp2px(AppContext.getContext(), 4f)
    private val horizontalSpacing = ScreenUtils.dp2px(AppContext.getContext(), 10f)
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val vertical = verticalSpacing
        outRect.top = vertical
        outRect.bottom = vertical
        // Position 4 gives 0, so 10dp left and 4dp right; position 3 gives 1, so 4dp left and 10dp
        // right. A negative position such as RecyclerView.NO_POSITION gives -1 in Kotlin and falls
        // to the last branch.
        val spanMod = childAdapterPosition % 2
        if (spanMod == 0) {
            outRect.left = horizontalSpacing
            outRect.right = vertical
        } else if (spanMod == 1) {
            outRect.left = vertical
            outRect.right = horizontalSpacing
        } else {
            outRect.left = vertical
            outRect.right = vertical
        }
    }
}
