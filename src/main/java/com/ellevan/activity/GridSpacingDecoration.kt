/*
 * Sets spacing around each cell of a two-column grid: even positions get the wide margin on the
 * left and odd positions get it on the right. With 4dp and 10dp, the outer sides are 14dp and the
 * inner sides are 7dp, so the center gap totals 14dp.
 */
package com.ellevan.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.ScreenUtils

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = ScreenUtils.dp2px(view.context, 4f)
        val bottomSpace = ScreenUtils.dp2px(view.context, 10f)
        val bigSpace = space + bottomSpace
        when (parent.getChildLayoutPosition(view) % 2) {
            0 -> {
                outRect.left = bigSpace
                outRect.right = bigSpace / 2
            }
            else -> {
                outRect.left = bigSpace / 2
                outRect.right = bigSpace
            }
        }
        outRect.top = space
        outRect.bottom = bottomSpace
    }
}
