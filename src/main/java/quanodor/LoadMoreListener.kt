/*
 * Callbacks for paging, item exposure and scroll stops, raised by TopicScrollListener.
 */
package quanodor

interface LoadMoreListener {
    fun onLoadMore()

    fun onItemExposed(position: Int?)

    fun onScrollStopped(itemCount: Int?)
}
