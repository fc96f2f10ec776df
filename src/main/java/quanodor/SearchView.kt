package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

/**
 * Contract for the search screen. Its comment methods share signatures with CommentListView, so
 * one class can implement both.
 */
interface SearchView : BaseContract {

    fun showUser(user: CommunityUserInfo)

    fun showQuery(query: String)

    fun showContentResult(type: String, content: CommunityContent?)

    fun onTabSelected(position: Int)

    fun deleteComment(comment: CommunityComment?)

    fun replyToComment(content: CommunityContent, message: String, comment: CommunityComment?)

    fun setLoading(message: String, success: Boolean)

    fun removeComment(comment: CommunityComment)
}
