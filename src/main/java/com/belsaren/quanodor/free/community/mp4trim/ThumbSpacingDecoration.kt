/*
 * Gives the first thumbnail leftSpace on its left and the last thumbnail rightSpace on its right,
 * with zero offsets for all others. The last index comes from thumbnailsCount, so
 * setThumbnailsCount has to be called whenever the list length changes.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ThumbSpacingDecoration(private val leftSpace: Int, private val rightSpace: Int, private var thumbnailsCount: Int) : RecyclerView.ItemDecoration() {

    fun setThumbnailsCount(count: Int) {
        thumbnailsCount = count
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        when (position) {
            // With a single thumbnail, position 0 matches this branch first, so that thumbnail
            // gets only the left space.
            0 -> {
                // left item
                outRect.left = leftSpace
                outRect.right = 0
            }
            thumbnailsCount - 1 -> {
                // right item
                outRect.left = 0
                outRect.right = rightSpace
            }
            else -> {
                outRect.left = 0
                outRect.right = 0
            }
        }
    }
}
