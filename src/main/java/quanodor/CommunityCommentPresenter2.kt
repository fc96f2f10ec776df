/*
 * Keeps one paged list of replies under a content id and keeps a CommentView in step with it.
 * loadComments and loadMoreComments both go through fetchComments. fetchComments gets a page on
 * Dispatchers.IO, stores the cursor, count and end flag, and passes the list to refreshUI.
 * replyComment first calls insertComment to show the reply and raise the counts, then posts it,
 * and undoes both on UploadException. Loading, replying and removeComment all change the same
 * comments list and commentCount, and the view always receives that same list instance.
 */
package quanodor

import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 评论和二级评论
 * @property cursor Long
 * @property commentCount Int
 * @property isLastPageLoaded Boolean
 * @property comments ArrayList<CommunityComment>
 */
class CommunityCommentPresenter2 : BasePresenter2(), CommentOperations {
    /**
     * Sent only by load-more requests and left unchanged when a page comes back empty.
     */
    private var cursor = 0L
    /**
     * Set from data.pageIndex on each non-empty page. insertComment adds 1 to it, and a failed
     * reply or removeComment takes 1 away.
     */
    private var commentCount = 0
    /**
     * insertComment appends a local row only when this is true or the list is empty. Otherwise the
     * new row would sit above pages that are not loaded yet.
     */
    private var isLastPageLoaded = false
    private val comments = arrayListOf<CommunityComment>()

    override fun loadComments(resourceId: String, commentId: String) {
        fetchComments(resourceId, commentId, false)
    }

    override fun loadMoreComments(resourceId: String, commentId: String) {
        fetchComments(resourceId, commentId, true)
    }

    /**
     * False is the first load: it shows loading, requests with no cursor and replaces the list.
     * True appends the page after the cursor.
     */
    private fun fetchComments(bizId: String, contentId: String, isLoadMore: Boolean) {
        launchMain {
            try {
                if (!isLoadMore) {
                    (view as? CommentView)?.showPageLoading()
                }
                // The page is returned from the IO context, so the fields below are only written
                // back inside launchMain.
                val data = withContext(Dispatchers.IO) {
                    if (!isLoadMore) {
                        CommunityApi.fetchReplyPage(contentId)

                    } else {
                        CommunityApi.fetchReplyPage(contentId, cursor)
                    }
                }
                // If the view is gone by now, the page is dropped and cursor, count and list stay
                // as they were.
                val view = view as? CommentView ?: return@launchMain
                // Runs before the empty check, so the loading state is left even when nothing
                // comes back.
                view.showData()
                if (data != null && data.hasItems()) {
                    // The next page request sends the cursor, which is taken from data.total here.
                    cursor = data.total
                    commentCount = data.pageIndex
                    isLastPageLoaded = data.finished
                    // Only the first load clears the list, so a reload replaces the rows while
                    // load-more appends to them.
                    if (!isLoadMore) {
                        comments.clear()
                    }
                    // Each row is tagged with contentId as firstCommentId. When that id is not
                    // blank, replyComment, deleteComment and removeComment treat these rows as
                    // second-level.
                    data.items.forEach {
                        it.firstCommentId = contentId
                        it.belongResourceId = bizId
                        comments.add(it)
                    }
                    view.refreshUI(comments, commentCount, isLoadMore)
                    // Passing true means more pages remain.
                    view.onLoadMoreComplete(!data.finished)
                } else {
                    // An empty first load shows the empty page, while an empty load-more only
                    // reports that no more pages are left.
                    if (!isLoadMore) {
                        view.showEmpty()
                    } else {
                        view.onLoadMoreComplete(false)
                    }
                }
            } catch (e: UploadException) {
                    val view = view as? CommentView ?: return@launchMain
                if (!isLoadMore) {
                    // A null messageText becomes an empty string.
                    view.showNoNet(e.messageText ?: "")
                } else {
                    view.onLoadMoreComplete(msg = e.messageText ?: "")
                }
            }
        }
    }

    override fun replyComment(
        firstCommentId: String,
        content: String,
        replyComment: CommunityComment,
        resourceData: CommunityContent
    ) {

        launchMain {
            // Declared outside try so that the catch block can remove the row it added.
            var local: CommunityComment? = null
            try {
                // Runs before the request, so the reply and the higher counts appear at once.
                local = insertComment(content, replyComment)
                val sent = withContext(Dispatchers.IO) {
                    // A blank firstCommentId marks a top-level comment, which is answered by its
                    // id. Otherwise the thread root id, the comment id and its author's user id
                    // are sent.
                    if (replyComment.firstCommentId.isNullOrBlank()) {
                        CommunityApi.postReply(content, replyComment.id ?: "")
                    } else {
                        CommunityApi.postReplyTo(
                            content,
                            replyComment.firstCommentId ?: "",
                            replyComment.id ?: "",
                            replyComment.startUserInfo?.getUserId() ?: ""
                        )
                    }
                }
                if (local != null) {
                    local.id = sent.id
                    // The locally set user info is kept and replaced only when it is null.
                    local.startUserInfo = local.startUserInfo ?: sent.startUserInfo
                    local.belongResourceId = resourceData.resourceId
                    (view as? CommentView)?.refreshUI(comments, commentCount, true)
                }
                val classify = PublishManager.getContentTypeLabel(resourceData)
                StatisticsEvents.trackContentSource(
                    "comment_event",
                    if (classify == "cutout_template") {
                        resourceData.bizId
                    } else {
                        resourceData.resourceId
                    }, classify, firstCommentId,
                    resourceData.recommendStrategy
                )
            } catch (e: UploadException) {
                // The rollback mirrors insertComment: it removes the row if one was added, undoes
                // replyCount for a top-level target, and decrements the count even when no row was
                // added.
                local?.let { comments.remove(it) }
                if (replyComment.firstCommentId.isNullOrBlank()) replyComment.replyCount -= 1
                commentCount -= 1
                (view as? CommentView)?.refreshUI(comments, commentCount, true)
                // The error text is shown only when no rows remain.
                if (comments.isEmpty()) {
                    view?.showMessage(e.messageText ?: "")
                }
            }
        }
    }


    override fun deleteComment(comment: CommunityComment?) {
        // A null comment is ignored before any view or network work.
        if (comment == null) {
            return
        }
        launchMain {
            try {
                // Without a CommentView nothing is deleted and no dialog is shown.
                val view = view as? CommentView ?: return@launchMain
                view.showProgressDialog()
                withContext(Dispatchers.IO) {
                    // Top-level comments use the named-argument call. Second-level ones pass 1
                    // first.
                    if (comment.firstCommentId.isNullOrBlank()) {
                        CommunityApi.deleteComment(commentId = comment.id ?: "")
                    } else {
                        CommunityApi.deleteComment(1, comment.id ?: "")
                    }
                }
                // Posted only after the delete returns without UploadException. This method does
                // not change the local list itself.
                EventBusUtils.post(EventBusUtils.EventMessage(24, comment))
                view.showTipFromResource(R.string.square_user_delete_ret_tip_succeed)
            } catch (e: UploadException) {
                val failView = view as? CommentView ?: return@launchMain
                failView.showTipFromResource(R.string.square_user_delete_ret_tip_failed)
            }
        }
    }

    /** Returns the row it shows for the new reply, or null when it shows none. */
    private fun insertComment(content: String, comment: CommunityComment?): CommunityComment? {
        if (comment == null) {
            return null
        }
        var inserted: CommunityComment? = null
        // The target is top-level when it has no root id.
        val isFirstLevel = comment.firstCommentId.isNullOrBlank()

        if (comments.isEmpty() || isLastPageLoaded) {
            val comment = CommunityComment().apply {
                this.content = content
                replyTime = System.currentTimeMillis()
                // The new row's root is the target itself if it is top-level, otherwise the
                // target's root.
                firstCommentId = if (isFirstLevel) comment.id else comment.firstCommentId
                startUserInfo = CommunityApi.getCachedMineInfo()
                status = 1
                // A reply to a second-level comment records that comment's author as the
                // addressee.
                if (!comment.firstCommentId.isNullOrBlank()) {
                    toUserInfo = comment.startUserInfo
                }
            }
            comments.add(comment)
            inserted = comment
        }

        // Only a top-level target's replyCount goes up, matching the rollback in replyComment.
        if (isFirstLevel) {
            comment.replyCount += 1
        }
        // Goes up even when no row was appended, so the shown count includes replies that are not
        // in the list yet.
        commentCount += 1
        (view as? CommentView)?.refreshUI(comments, commentCount, true)
        return inserted
    }

    override fun removeComment(comment: CommunityComment) {
        val view = view as? CommentView ?: return

        // Removing a top-level comment closes the page instead of editing the list.
        if (comment.firstCommentId.isNullOrBlank()) {
            view.finishPage()
        } else {
            // Matched by id, so a different instance with the same id is still removed.
            comments.find { it.id == comment.id }?.let {
                comments.remove(it)
            }
            // Decremented even when no matching row was found.
            commentCount -= 1
            view.refreshUI(comments, commentCount, false)
        }
    }
}
