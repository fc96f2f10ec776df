package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * View for a comment list with added comments, user info, paging and the delete tips.
 */
interface CommentListView2 : BaseView {
    fun showTipFromResource(tipRes: Int)
    fun showDetail(content: CommunityContent)
    fun showUserInfo(userInfo: CommunityUserInfo)
    /**
     * isFirstLoad defaults to false; true resets the list footer to no state.
     */
    fun onRefreshComplete(success: Boolean? = null, msg: String? = null, isFirstLoad: Boolean = false)
    fun showRecommends(recommends: List<CommunityContent>)
    fun refreshCommentsUI(
        comments: List<CommunityCommentListBean>,
        commentCount: Int,
        isMore: Boolean,
        scrollToTop: Boolean = false
    )

    override fun showLoading()

    /** The page states of the screen: loading, shown, empty, failed. */
    fun showPageLoading()
    fun showContent()
    fun showEmpty()
    fun showNetError(message: String)
}
