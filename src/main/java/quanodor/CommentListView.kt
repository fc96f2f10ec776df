/*
 * Declares comment actions keyed by resource id: loading, refreshing and paging comments, replying
 * to, deleting or removing a comment, and opening one comment's reply list with an optional
 * source.
 */
package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent

interface CommentListView : BaseContract {

    fun deleteComment(comment: CommunityComment?)

    fun replyToComment(content: CommunityContent, message: String, comment: CommunityComment?)

    fun load(resourceId: String)

    fun openReplyList(commentId: String, content: CommunityContent?, formSource: String?)

    fun removeComment(comment: CommunityComment)

    fun refresh(resourceId: String)

    fun loadMore(resourceId: String)
}
