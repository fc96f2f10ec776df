/*
 * Declares actions on one piece of content: loading its detail with optional loading state, paging
 * its comments, replying to, deleting or removing comments, opening replies or a recommendation by
 * position, and unfollowing a user.
 */
package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

interface SearchView : BaseContract {

    fun unfollowUser(user: CommunityUserInfo)

    fun loadMoreComments(resourceId: String)

    fun openReplyList(commentId: String, content: CommunityContent?)

    fun openRecommend(position: Int)

    fun deleteComment(comment: CommunityComment?)

    fun replyToComment(content: CommunityContent, message: String, comment: CommunityComment?)

    fun loadDetail(resourceId: String, showLoading: Boolean)

    fun removeComment(comment: CommunityComment)
}
