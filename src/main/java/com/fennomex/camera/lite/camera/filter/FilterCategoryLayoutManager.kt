/*
 * A linear layout manager for the filter category list whose smooth scrolls center the target
 * item, and which stops repeating a scroll after several requests for the same position.
 */
package com.fennomex.camera.lite.camera.filter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 *
 * 相机滤镜分类选择的 布局管理器对象
 */
class FilterCategoryLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    private var smoothScroller: LinearSmoothScroller? = null
    private var repeatCount = 0
    /**
     * Trace for one position: the first call sets lastPosition, and the next four raise
     * repeatCount to 4. All five scroll, and the sixth returns until resetRepeatCount or a
     * different position is called.
     */
    private var maxRepeatCount = 4
    private var lastPosition = -1

    init {
        // One scroller is reused for every call; its target is reset before each start.
        this.smoothScroller = CenterSmoothScroller(context)

    }

    fun resetRepeatCount() {
        repeatCount = 0
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (position == lastPosition) {
            if (repeatCount == maxRepeatCount) {
                return
            }
            repeatCount++

        } else {
            repeatCount = 0
            lastPosition = position
        }
        smoothScroller?.targetPosition = position
        startSmoothScroll(smoothScroller)
    }


    /**
     * 使用中点对齐
     */
    private class CenterSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Box 0..1000 and view 100..300 give 500 − 200 = 300, the shift that moves the view's
            // center onto the box's center.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}
