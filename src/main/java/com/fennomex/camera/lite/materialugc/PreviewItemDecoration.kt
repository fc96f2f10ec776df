/*
 * Adds spacing around each item of a four-column grid, using a 2dp unit converted to pixels once
 * per decoration. Every item gets one unit above and one below. The column comes from the adapter
 * position, and edge columns get two units on their outer side.
 */
package com.fennomex.camera.lite.materialugc

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.AppContext
import quanodor.ScreenUtils

class PreviewItemDecoration : RecyclerView.ItemDecoration() {

    private val spacing =
        ScreenUtils.dp2px(AppContext.getContext(), 2.0f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Example: position 7 is column 3, so it gets one unit on the left and two on the right.
        val itemPosition = parent.getChildAdapterPosition(view)

        outRect.top = spacing
        outRect.bottom = spacing

        // four columns: the outer columns get double spacing on their outer edge
        when (itemPosition % 4) {
            0 -> {
                outRect.left = spacing * 2
                outRect.right = spacing
            }

            3 -> {
                outRect.left = spacing
                outRect.right = spacing * 2
            }

            else -> {
                outRect.left = spacing
                outRect.right = spacing
            }
        }
    }
}
