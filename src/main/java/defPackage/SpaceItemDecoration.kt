/*
 * Spaces RecyclerView rows by giving each item half the divider height above and below, so
 * neighbours are separated by the full height. For example, dividerHeight 10 puts 5 on each side
 * for a gap of 10, while the bottom of the last item uses bottomPadding instead.
 */
package defPackage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/***
 * 设置RecyclerView item之间的间距
 */
class SpaceItemDecoration(
    dividerHeight: Int,
    private val bottomPadding: Int,
) : RecyclerView.ItemDecoration() {
    private val spacePadding: Int by lazy {
        dividerHeight / 2
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos = parent.getChildAdapterPosition(view)
        val pad = parent.adapter?.itemCount?.minus(1)
        if (pad != null && pos == pad) {
            outRect.top = spacePadding
            outRect.bottom = bottomPadding
        } else {
            outRect.top = spacePadding
            outRect.bottom = spacePadding
        }
    }
}
