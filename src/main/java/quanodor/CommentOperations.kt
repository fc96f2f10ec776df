package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent

/**
 * 评论功能接口
 */
interface CommentOperations : BaseContract {
    /** 回复评论 */
    fun replyComment(
        firstCommentId: String,
        content: String,
        replyComment: CommunityComment,
        resourceData: CommunityContent
    )

    /** 删除评论 */
    fun deleteComment(comment: CommunityComment?)

    /** 加载评论列表 */
    fun loadComments(resourceId: String, commentId: String)

    /** 加载更多评论 */
    fun loadMoreComments(resourceId: String, commentId: String)

    /** 移除评论 */
    fun removeComment(comment: CommunityComment)
}
