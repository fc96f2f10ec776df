package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean

/**
 * View for a paged comment list; refreshUI receives the rows and the total comment count.
 */
interface PagedListView : BaseView {
    fun showDeleteLoading()
    fun showTipFromResource(tipRes: Int)

    /** The page's loading state: shown while the first page loads, then the list. */
    fun onAttach()
    fun onDetach()

    fun onRefreshComplete(success: Boolean? = null, msg: String? = null)
    fun refreshUI(comments: List<CommunityCommentListBean>, totalCount: Int, hasMore: Boolean, isRefresh: Boolean = false)
    fun onLoadMoreComplete(success: Boolean? = null, msg: String? = null)
}
