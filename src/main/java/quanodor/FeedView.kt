/*
 * Defines the contract a feed screen fulfils for its presenter, covering list rendering, error and
 * watermark feedback, item updates and load-more completion.
 */
package quanodor

import androidx.recyclerview.widget.RecyclerView

interface FeedView : BaseView {
    fun showFeedList(feedItems: List<FeedBean>, append: Boolean)

    fun showError(message: String, showWarn: Boolean)

    fun showRemoveWatermarkTip()

    fun updateItem(bean: FeedBean, position: Int, action: Int)

    fun onFeedLoadMoreComplete(success: Boolean? = null, message: String? = null)

    fun onRemoveWatermarkResult(success: Boolean)

    fun getRecyclerView(): RecyclerView
}
