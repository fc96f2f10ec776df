/*
 * Adds bottom gaps between RecyclerView rows based on each row's view type and the type of the row
 * after it, and paints some of those gaps in onDraw. getItemOffsets and onDraw test the same type
 * pairs in the same order, so each gap that is reserved is also the one painted. Small gaps are
 * filled with a band in the divider colour, and group gaps get an inset hairline. Sizes are
 * converted from dp to pixels once, at construction.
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

class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val smallSpacing = ScreenUtils.dp2px(context, 8f)
    private val lineWidth = ScreenUtils.dp2px(context, 0.5f)
    private val lineStartMargin = ScreenUtils.dp2px(context, 14f)
    private val linePaint = Paint().apply {
        isAntiAlias = true
        //线的颜色
        color = Color.parseColor("#F2F2F2")
        strokeWidth = lineWidth.toFloat()
    }
    private val dividerPaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.common_divider_color)
    }
    private val largeSpacing = ScreenUtils.dp2px(context, 24f)
    private val groupSpacing = ScreenUtils.dp2px(context, 16f)
    /**
     * Pairs are checked in order and the first match wins: a type 3 row before a type 0 row falls
     * through to the 24dp case, and any pair not listed, such as 2 followed by 2, gets no gap.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //底部间距
        val pos = parent.getChildAdapterPosition(view)
        parent.adapter?.apply {
            val currentItemType = getItemViewType(pos)
            val nextItemType = getItemViewType(pos + 1)
            if ((currentItemType == 3 || currentItemType == 5) && nextItemType == 2) {
                outRect.bottom = smallSpacing
            } else if (currentItemType == 2 && nextItemType == 1) {
                outRect.bottom = smallSpacing
            } else if ((currentItemType == 3 || currentItemType == 5) && nextItemType == 1) {
                outRect.bottom = smallSpacing
            } else if ((currentItemType == 3 && nextItemType == 3)
                || (currentItemType == 3 && nextItemType == 5)
                || (currentItemType == 5 && nextItemType == 3)
            ) {
                // The extra lineWidth makes room for the hairline drawn at the top of this gap;
                // for example, 3 followed by 5 gives 16dp plus 0.5dp.
                outRect.bottom = groupSpacing + lineWidth
            } else if (nextItemType == 0) {
                // A 24dp gap before a type 0 row when no earlier pair matched; onDraw leaves this
                // gap unpainted.
                outRect.bottom = largeSpacing
            } else {
                outRect.bottom = 0
            }
        }
    }

    /**
     * Only attached children are visited, so only the gaps of visible rows are painted.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        parent.adapter ?: return
        for (i in 0 until childCount) {
            val childView = parent.getChildAt(i)
            val childViewHolder = parent.getChildViewHolder(childView)
            val pos = childViewHolder.adapterPosition
            parent.adapter?.apply {
                val currentItemType = getItemViewType(pos)
                val nextItemType = getItemViewType(pos + 1)
                if ((currentItemType == 3 || currentItemType == 5) && nextItemType == 2) {
                    // Fills the whole small gap, from x 0 to the child's right edge, with the
                    // divider colour.
                    c.drawRect(0f, childView.bottom.toFloat(), childView.right.toFloat(), (childView.bottom + smallSpacing).toFloat(), dividerPaint)
                } else if (currentItemType == 2 && nextItemType == 1) {
                    c.drawRect(0f, childView.bottom.toFloat(), childView.right.toFloat(), (childView.bottom + smallSpacing).toFloat(), dividerPaint)
                } else if ((currentItemType == 3 || currentItemType == 5) && nextItemType == 1) {
                    c.drawRect(0f, childView.bottom.toFloat(), childView.right.toFloat(), (childView.bottom + smallSpacing).toFloat(), dividerPaint)
                } else if ((currentItemType == 3 && nextItemType == 3)
                    || (currentItemType == 3 && nextItemType == 5)
                    || (currentItemType == 5 && nextItemType == 3)
                ) {
                    // The line is inset by lineStartMargin on both sides, starts at the child's
                    // bottom edge and is stroked lineWidth wide.
                    c.drawLine(
                        lineStartMargin.toFloat(),
                        childView.bottom.toFloat(),
                        (childView.right - lineStartMargin).toFloat(),
                        (childView.bottom + lineWidth).toFloat(),
                        linePaint
                    )

                }
            }
        }
    }


}
