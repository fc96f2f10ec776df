/*
 * Spaces the children of the video grid by asking AlbumVideoFragment to fill each child's offsets,
 * passing the child's layout position and the RecyclerView's context.
 */
package com.belsaren.quanodor.gallery.ui

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ItemOffsetDecoration(
    private val recyclerView: RecyclerView,
    private val fragment: AlbumVideoFragment,
    private val layoutManager: GridLayoutManager,
    private val activity: FragmentActivity
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

        // This can be -1 for a view without a layout position, and computeItemOffsets then sets
        // only the bottom inset.
        val position = parent.getChildLayoutPosition(view)
        val context = recyclerView.context
        fragment.computeItemOffsets(context, outRect, position)
    }
}
