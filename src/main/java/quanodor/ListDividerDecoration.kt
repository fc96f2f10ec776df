/*
 * Spaces and decorates list rows based on the view type of each item and of the item after it.
 * getItemOffsets reserves space below an item, and onDraw paints into that space using the same
 * type tests, so the two must stay in step. A type 2 row followed by type 1 gets an 8dp band,
 * consecutive type 2 rows get a thin inset line, and a row followed by type 0 gets a blank 24dp
 * gap. Any other pair gets no space.
 */
package quanodor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.square.R

class ListDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Height of the coloured band drawn between a type 2 row and a following type 1 row.
     */
    private val disTween = ScreenUtils.dp2px(context, 8f)
    /**
     * Used both as the reserved offset and as the line's stroke width, so the line fills exactly
     * the space set aside for it.
     */
    private val dividerHeight = ScreenUtils.dp2px(context, 0.5f)
    /**
     * Horizontal inset applied to each end of the divider line.
     */
    private val leftRight = ScreenUtils.dp2px(context, 14f)
    private val paint =
        Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#F2F2F2")
            strokeWidth = dividerHeight.toFloat()
        }
    private val distancePaint =
        Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.common_divider_color)
        }
    /**
     * Blank space left above a type 0 item; onDraw paints nothing into it.
     */
    private val footerHeight = ScreenUtils.dp2px(context, 24f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        if (adapter != null) {
            val itemType = adapter.getItemViewType(pos)
            // The next item's type decides the gap, so this reads one position past the current
            // item even on the last row.
            val nextItemType = adapter.getItemViewType(pos + 1)
            // The tests run in order: a type 2 row followed by type 0 fails the first two and gets
            // footerHeight from the third.
            if (itemType == 2 && nextItemType == 1) {
                outRect.bottom = disTween
            } else if (itemType == 2 && nextItemType == 2) {
                outRect.bottom = dividerHeight
            } else if (nextItemType == 0) {
                outRect.bottom = footerHeight
            } else {
                outRect.bottom = 0
            }
        }
    }

    /**
     * onDraw paints before the item views, so the band and line sit under the children and show
     * only in the space reserved by getItemOffsets.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val childCount = parent.childCount
        val adapter = parent.adapter
        if (adapter != null) {
            for (index in 0 until childCount) {
                val view: View = parent.getChildAt(index)
                val holder = parent.getChildViewHolder(view)
                // Uses the same current and next type pair as getItemOffsets, so drawing lands
                // only where space was reserved.
                val pos = holder.adapterPosition
                val itemType = adapter.getItemViewType(pos)
                val nextItemType = adapter.getItemViewType(pos + 1)
                if (itemType == 2 && nextItemType == 1) {
                    // The band runs from x 0 to the row's right edge and fills the whole disTween
                    // gap.
                    canvas.drawRect(
                        0f,
                        view.bottom.toFloat(),
                        view.right.toFloat(),
                        (view.bottom + disTween).toFloat(),
                        distancePaint
                    )
                } else if (itemType == 2 && nextItemType == 2) {
                    canvas.drawLine(
                        leftRight.toFloat(),
                        view.getBottom().toFloat(),
                        (view.right - leftRight).toFloat(),
                        (view.getBottom() + dividerHeight).toFloat(),
                        paint
                    )
                }
            }
        }
    }
}
