package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment

/**
 * Comment list view with a count, paging and its own loading indicator.
 */
interface CommentView : BaseView {
    fun setCount(count: Int)
    fun onLoadMoreComplete(success: Boolean? = null, msg: String? = null)
    fun refreshUI(comments: List<CommunityComment>, page: Int, hasMore: Boolean, isRefresh: Boolean = false)
    fun showPageLoading()
    fun showData()
    fun showEmpty()
    fun showNoNet(errorCode: String)
    fun showProgressDialog()
    fun finishPage()
}
