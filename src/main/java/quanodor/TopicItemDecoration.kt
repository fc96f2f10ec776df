/*
 * Sets the top gap above each item in the topic list. The first one or two positions get smaller
 * gaps than the 24 dp used for later items, and the footer gets none.
 */
package quanodor

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TopicItemDecoration constructor(context: Context): RecyclerView.ItemDecoration(){
    private val headerFirstTop: Int = ScreenUtils.dpToPx(context, 16f)
    private val headerSecondTop = ScreenUtils.dpToPx(context, 18f)
    private val normalTop: Int = ScreenUtils.dpToPx(context, 24f)
    private val firstTop: Int = ScreenUtils.dpToPx(context, 17f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Any adapter other than TopicAdapter is treated as having no header.
        val hasHeader = if (parent.adapter is TopicAdapter) (parent.adapter as TopicAdapter).hasHeader() else false
        // The footer item gets no offset.
        if (position == itemCount - 1) {
            return
        }

        // With a header, position 0 gets 16 dp and the first topic 18 dp. Without one, the first
        // topic gets 17 dp. Every later item gets 24 dp.
        if (hasHeader) {
            if (position == 0) {
                outRect.top = headerFirstTop
            } else if (position == 1) {
                outRect.top = headerSecondTop
            } else {
                outRect.top = normalTop
            }
        }else{
            if (position == 0) {
                outRect.top = firstTop
            } else {
                outRect.top = normalTop
            }
        }
    }
}
