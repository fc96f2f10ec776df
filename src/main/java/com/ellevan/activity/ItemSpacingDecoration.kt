package com.ellevan.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.ScreenUtils

// Two-column spacing: outer edges get the full gap, the shared middle edge half of it on each side.
internal class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildLayoutPosition(view)
        val contentPadding = ScreenUtils.dp2px(view.context, 14f)
        val topMargin = ScreenUtils.dp2px(view.context, 15f)
        // Even positions are the left column. For example, if 14dp is 28px, an even item gets left
        // 28 and right 14, so the middle gap is 14+14=28, the same as each outer edge.
        if (pos % 2 == 0) {
            outRect.left = contentPadding
            outRect.right = contentPadding / 2
        } else {
            outRect.left = contentPadding / 2
            outRect.right = contentPadding
        }
        // Spacing goes below each item only; no top offset is set.
        outRect.bottom = topMargin
    }
}
