/*
 * A horizontal, non-reversed LinearLayoutManager that allows horizontal scrolling only while the
 * controller exists and is not paused. The check runs on every call, so HorizontalSnapHelper
 * measures a zero distance while the controller is paused.
 */
package defPackage

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ToggleScrollLayoutManager(context: Context?, private val scrollController: ElementManager?):
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    override fun canScrollHorizontally(): Boolean {
        return scrollController != null && !scrollController.isPaused
    }
}
