package quanodor

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Asks for the next page when the list is scrolled to its last row (BaseListFragment): once, until
 * reset() says the page has arrived (state IDLE), and only while the callback allows it.
 */
class FetchMoreController(recyclerView: RecyclerView, private val callback: Callback) {

    interface Callback {
        fun onLoadMore(helper: FetchMoreController)
        fun isLoadMoreEnabled(helper: FetchMoreController): Boolean
        fun onLoadStateChanged(helper: FetchMoreController, state: Int)
    }

    private var loading = false
    private var mode = 0

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (loading || dy < 0 && mode == 1 || !callback.isLoadMoreEnabled(this@FetchMoreController)) return
                val count = recyclerView.adapter?.itemCount ?: 0
                if (count > 0 && lastVisible(recyclerView.layoutManager) >= count - 1) {
                    loading = true
                    callback.onLoadStateChanged(this@FetchMoreController, LOADING)
                    callback.onLoadMore(this@FetchMoreController)
                }
            }
        })
    }

    /** 1: only a scroll towards the end asks for more. */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun reset() {
        loading = false
        callback.onLoadStateChanged(this, IDLE)
    }

    private fun lastVisible(layoutManager: RecyclerView.LayoutManager?): Int = when (layoutManager) {
        is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
        else -> -1
    }

    companion object {
        const val IDLE = 1
        const val LOADING = 2
    }
}
