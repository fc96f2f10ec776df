package quanodor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap only between items, never before the first.
 */
class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * item 之间的间隔
     */
    private var spacing = ScreenUtils.dpToPx(context, 6f)

    /** Below each item: 0 unless given. */
    private var bottomSpacing = 0

    /** The keyword chips' form: a horizontal and a vertical gap (the colour is the gaps' own, left see-through). */
    constructor(context: Context, color: Int, horizontal: Int, vertical: Int) : this(context) {
        spacing = horizontal
        bottomSpacing = vertical
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when {
            // Only items after position 0 get the left gap, so the row starts flush.
            parent.getChildAdapterPosition(view) > 0 -> outRect.left = spacing
        }
        outRect.bottom = bottomSpacing
    }
}
