/*
 * Adds horizontal gaps of 13dp, converted to pixels, to RecyclerView items and leaves the top and
 * bottom unchanged.
 */
package com.fennomex.camera.lite.puzzle

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quanodor.ScreenUtils

class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var spacing = ScreenUtils.dpToPx(context, 13f)

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // For example, with 5 items, positions 0–3 get only a left gap and position 4 gets gaps on
        // both sides. An unbound view reports -1 and takes the else branch.
        if (position in 0 until count-1) {
            outRect.left = spacing
            outRect.right = 0
        } else{
            outRect.right = spacing
            outRect.left = spacing
        }
    }
}
