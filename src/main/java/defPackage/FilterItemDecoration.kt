/*
 * Adds horizontal gaps to items in a RecyclerView. Every item after the first gets a 6 dp left
 * gap, and the last adapter position gets an 11 dp right gap.
 */
package defPackage

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.ScreenUtils

class FilterItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var leftSpacing = ScreenUtils.dpToPx(context, 6f)
    private var rightSpacing = ScreenUtils.dpToPx(context, 11f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childIndex = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        when {
            childIndex > 0 -> outRect.left = leftSpacing
        }
        // When the adapter is empty, itemCount-1 is -1, which is the position returned for a view
        // that has none.
        if (childIndex == itemCount-1) {
            outRect.right = rightSpacing
        }
    }

}
