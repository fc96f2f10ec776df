package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment

/**
 * Comment list view with paging, its own loading indicator and the delete tips.
 */
interface CommentView : BaseView {
    fun showTipFromResource(tipRes: Int)
    fun onLoadMoreComplete(success: Boolean? = null, msg: String? = null)
    fun refreshUI(comments: List<CommunityComment>, replyCount: Int, hasMore: Boolean, isRefresh: Boolean = false)
    fun showPageLoading()
    fun showData()
    fun showEmpty()
    fun showNoNet(errorCode: String)
    fun showProgressDialog()
    fun finishPage()
}
