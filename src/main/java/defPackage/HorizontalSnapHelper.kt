/*
 * Snaps a horizontal list so that the chosen item's start lines up with the list's padded start
 * edge, where LinearSnapHelper would centre it. findSnapView picks the item and
 * calculateDistanceToFinalSnap measures how far it must move. Both use one OrientationHelper,
 * created on first use and then reused.
 */
package defPackage

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

internal class HorizontalSnapHelper: LinearSnapHelper() {
    private var orientationHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // Index 1 (vertical) is never written and stays 0. Index 0 is 0 whenever the layout
        // manager reports that it cannot scroll horizontally.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getOrientationHelper(layoutManager))
        } else {
            out[0] = 0
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return findFirstVisibleView(layoutManager, getOrientationHelper(layoutManager))
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        // The result is positive when the item starts to the right of the padded edge, so
        // scrolling by it moves the item onto that edge.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding()
    }

    private fun findFirstVisibleView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        return when {
            layoutManager is LinearLayoutManager -> {
                val position = layoutManager.findFirstVisibleItemPosition()
                if (position == RecyclerView.NO_POSITION) {
                    null
                } else {
                    var firstView = layoutManager.findViewByPosition(position)
                    // Snap to the next item once less than half of the first one is still visible
                    if (helper.getDecoratedEnd(firstView) <= 0
                            || helper.getDecoratedEnd(firstView) < helper.getDecoratedMeasurement(firstView) / 2) {
                        // For example, a 200px item whose decorated end is at 80 is less than half
                        // shown (80 < 100), so the next position is used. That view may be null if
                        // it is not laid out.
                        firstView = layoutManager.findViewByPosition(position + 1)
                    }
                    firstView
                }
            }
            else -> super.findSnapView(layoutManager)
        }
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // The helper stays bound to the first layout manager passed in.
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return orientationHelper!!
    }
}
