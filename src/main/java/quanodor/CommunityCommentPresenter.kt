/*
 * A presenter for a comment screen that keeps one flat list of rows: top-level comments, the
 * replies shown under each of them, and a "more replies" footer whose data is the parent id paired
 * with a reply count. load, refresh and loadMore fetch a page on Dispatchers.IO inside launchMain,
 * then rebuild or extend that list and pass it to the view. Posting inserts a local row first,
 * then fills in its server id or removes it again on UploadException. pageCursor, totalCount and
 * commentItems are shared by every method, and each change ends by handing the list and count to
 * refreshUI.
 */
package quanodor

import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityReplyListLauncher
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommunityCommentPresenter : BasePresenter2(), CommentListView {
    /**
     * Cursor sent with the next load-more request; it is taken from the response's total field
     * after each non-empty page.
     */
    private var pageCursor: Long = 0L
    /**
     * Count passed to the view. A load sets it from result.pageIndex, each local insert adds one,
     * and each removal subtracts the rows it accounts for.
     */
    private var totalCount: Int = 0

    // 列表项类型: 1052673 一级评论, 1052674 回复, 1052675 查看更多回复 (数据为 评论id to 回复数)
    private val commentItems = ArrayList<CommunityCommentListBean>()

    // null: 自动刷新数据
    override fun load(resourceId: String) {
        loadComments(resourceId, null)
    }

    // false: 下拉刷新
    override fun refresh(resourceId: String) {
        loadComments(resourceId, false)
    }

    // true: 加载更多
    override fun loadMore(resourceId: String) {
        loadComments(resourceId, true)
    }

    /**
     * Shows the new row at once, then picks the endpoint: with no replyTo it posts a top-level
     * comment, with a top-level replyTo it posts a reply, and otherwise it replies to a reply
     * using the root id, the target id and the target's user name.
     */
    override fun replyToComment(resourceData: CommunityContent, commentContent: String, replyTo: CommunityComment?) {
        launchMain {
            // Declared outside the try so the catch block can roll back the row that was shown.
            var local: CommunityComment? = null
            try {
                local = addReplyToList(commentContent, replyTo)

                val sent = withContext(Dispatchers.IO) {
                    when {
                        replyTo == null -> CommunityApi.postComment(commentContent, resourceData.resourceId ?: "")
                        replyTo.firstCommentId.isNullOrBlank() -> CommunityApi.postReply(commentContent, replyTo.id ?: "")
                        else -> CommunityApi.postReplyTo(commentContent, replyTo.firstCommentId ?: "", replyTo.id ?: "", replyTo.startUserInfo?.getUserName() ?: "")
                    }
                }
                // local is null when addReplyToList showed no row, either because the parent row
                // was not found or because three replies were already inline and only the footer
                // count changed.
                if (local != null) {
                    local.id = sent.id
                    // The cached user info is kept, and the server's copy is used only when that
                    // cache gave null.
                    local.startUserInfo = local.startUserInfo ?: sent.startUserInfo
                    local.belongResourceId = resourceData.resourceId
                    (view as? PagedListView)?.refreshUI(commentItems, totalCount, false)
                }

                val typeLabel = PublishManager.getContentTypeLabel(resourceData)
                // For the "cutout_template" label the statistics event gets bizId instead of
                // resourceId.
                val contentId = if (typeLabel == "cutout_template") resourceData.bizId else resourceData.resourceId

                // bId is always the root comment id: replyTo.id for a top-level target, or its
                // firstCommentId for a reply target. It is null for a new top-level comment.
                val bId = if (replyTo != null) {
                    if (replyTo.firstCommentId.isNullOrBlank()) replyTo.id else replyTo.firstCommentId
                } else null

                StatisticsEvents.trackContentSource(
                    "comment_event",
                    contentId,
                    typeLabel,
                    bId,
                    resourceData.recommendStrategy
                )

            } catch (e: UploadException) {
                val failed = local
                if (failed != null) {
                    // A local top-level row has a blank firstCommentId and is removed by identity.
                    // A local reply carries its parent's id, so removeReplyItems also lowers the
                    // footer count.
                    if (failed.firstCommentId.isNullOrBlank()) {
                        commentItems.removeAll { it.data === failed }
                        totalCount--
                        (view as? PagedListView)?.refreshUI(commentItems, totalCount, false)
                    } else {
                        removeReplyItems(failed)
                    }
                }
                // The error text appears only if the list is empty after the rollback.
                if (commentItems.isEmpty()) {
                    view?.showMessage(e.messageText ?: "")
                }
            }
        }
    }

    /**
     * Only asks the server to delete and posts event 24 with the comment. commentItems and
     * totalCount are left unchanged here.
     */
    override fun deleteComment(comment: CommunityComment?) {
        if (comment == null) return
        launchMain {
            try {
                // When the view is not a PagedListView, the coroutine ends before any request is
                // sent.
                val listView = view as? PagedListView ?: return@launchMain
                listView.showDeleteLoading()

                withContext(Dispatchers.IO) {
                    // Top-level comments use the named commentId call, and replies pass 1 as the
                    // first argument.
                    if (comment.firstCommentId.isNullOrBlank()) {
                        CommunityApi.deleteComment(commentId = comment.id ?: "")
                    } else {
                        CommunityApi.deleteComment(1, comment.id ?: "")
                    }
                }

                listView.showTipFromResource(R.string.square_user_delete_ret_tip_succeed)
                // 通知评论已删除
                EventBusUtils.post(EventBusUtils.EventMessage(24, comment))
            } catch (e: UploadException) {
                val listView = view as? PagedListView ?: return@launchMain
                listView.showTipFromResource(R.string.square_user_delete_ret_tip_failed)
            }
        }
    }

    /**
     * When a row with the same id is shown, removeReplyItems does all the work. Otherwise only the
     * counts change: a reply lowers its footer, and a top-level comment subtracts itself plus its
     * replyCount.
     */
    override fun removeComment(comment: CommunityComment) {
        val targetItem = commentItems.firstOrNull { (it.data as? CommunityComment)?.id == comment.id }
        if (targetItem != null) {
            removeReplyItems(targetItem.data as CommunityComment)
            return
        }

        if (!comment.firstCommentId.isNullOrBlank()) {
            totalCount--
            val replyNode = commentItems.firstOrNull { (it.data as? Pair<String?, Int?>)?.first == comment.firstCommentId }
            if (replyNode != null) {
                val pair = replyNode.data as Pair<String?, Int>
                // Footers exist only above three replies. A footer of 4 becomes 3 and stays, and a
                // footer of 3 becomes 2 and is removed.
                val currentCount = pair.second - 1
                if (currentCount < 3) {
                    commentItems.remove(replyNode)
                } else {
                    replyNode.data = pair.first to currentCount
                }
            }
        } else {
            totalCount -= 1 + comment.replyCount
        }

        (view as? PagedListView)?.refreshUI(commentItems, totalCount, false)
    }

    /**
     * Finds the row by equality. For a top-level comment it removes its reply rows and its footer.
     * The footer count, when present, counts the hidden replies too: with 3 inline replies and a
     * footer of 7, totalCount drops by 8.
     */
    private fun removeReplyItems(originalComment: CommunityComment) {
        val commentIndex = commentItems.indexOfFirst { it.data == originalComment }
        if (commentIndex == -1) return

        if (originalComment.firstCommentId.isNullOrBlank()) {
            val replies = commentItems.filter { (it.data as? CommunityComment)?.firstCommentId == originalComment.id }
            val footer = commentItems.firstOrNull { (it.data as? Pair<String?, Int?>)?.first == originalComment.id }
            var deletedCount = if (replies.isNotEmpty()) {
                commentItems.removeAll(replies)
                replies.size
            } else 0

            if (footer != null) {
                commentItems.remove(footer)
                deletedCount = (footer.data as? Pair<String?, Int?>)?.second ?: replies.size
            }

            // Replies and the footer always sit after their parent, so removing them leaves
            // commentIndex valid.
            commentItems.removeAt(commentIndex)
            totalCount -= (deletedCount + 1)
        } else {
            commentItems.removeAt(commentIndex)
            totalCount--

            val replyNode = commentItems.firstOrNull { (it.data as? Pair<String?, Int?>)?.first == originalComment.firstCommentId }
            if (replyNode != null) {
                val pair = replyNode.data as? Pair<String?, Int?>
                val currentCount = (pair?.second ?: 0) - 1

                // Here the footer is removed only when its count falls below 1, unlike the below-3
                // rule in removeComment.
                if (currentCount < 1) {
                    commentItems.remove(replyNode)
                } else {
                    replyNode.data = pair?.first to currentCount
                }
            }
        }

        (view as? PagedListView)?.refreshUI(commentItems, totalCount, false)
    }

    /**
     * Returns silently when there is no host context or no shown comment with this id.
     */
    override fun openReplyList(commentId: String, target: CommunityContent?, formSource: String?) {
        val ctx = view?.getHostContext() ?: return
        val targetItem = commentItems.firstOrNull { (it.data as? CommunityComment)?.id == commentId }
        val commentData = (targetItem?.data ?: return) as? CommunityComment ?: return
        CommunityReplyListLauncher.launch(ctx, commentData, formSource, target)
    }

    /** Returns the row it shows for the new comment, or null when it shows none. */
    private fun addReplyToList(commentText: String, replyTo: CommunityComment?): CommunityComment? {
        var inserted: CommunityComment? = null
        if (replyTo != null) {
            val parentIndex: Int

            // A reply to a reply is attached under the root comment, found through
            // replyTo.firstCommentId.
            if (replyTo.firstCommentId.isNullOrBlank()) {
                parentIndex = commentItems.indexOfFirst { it.data == replyTo }
            } else {
                parentIndex = commentItems.indexOfFirst { (it.data as? CommunityComment)?.id == replyTo.firstCommentId }
            }
            // When no parent row is found it returns null without changing totalCount or
            // refreshing the view.
            val parentComment = (commentItems.getOrNull(parentIndex)?.data ?: return null) as? CommunityComment ?: return null

            // Counts the reply rows now shown under the parent. At most three are shown inline.
            val currentRepliesCount = commentItems.count { (it.data as? CommunityComment)?.firstCommentId == parentComment.id }

            if (currentRepliesCount < 3) {
                val reply = CommunityComment().apply {
                    content = commentText
                    replyTime = System.currentTimeMillis()
                    firstCommentId = parentComment.id
                    startUserInfo = CommunityApi.getCachedMineInfo()
                    status = 1
                    if (!replyTo.firstCommentId.isNullOrBlank()) {
                        toUserInfo = replyTo.startUserInfo
                    }
                }
                // Inserts after the existing inline replies and before any footer: with the parent
                // at 5 and 2 replies, the new reply goes to index 8.
                commentItems.add(parentIndex + currentRepliesCount + 1, CommunityCommentListBean(1052674, reply))
                inserted = reply

                // The footer count is the parent's total reply count, so it grows with each inline
                // insert as well.
                val existingFooter = commentItems.firstOrNull { (it.data as? Pair<String?, Int?>)?.first == parentComment.id }
                if (existingFooter != null) {
                    val pair = existingFooter.data as? Pair<String?, Int?>
                    existingFooter.data = pair?.first to (pair?.second ?: 0) + 1
                }
            } else {
                // With three replies already shown, no row is added. A new footer starts at 4 (the
                // 3 shown plus this one), or an existing footer is raised by one.
                val existingFooter = commentItems.firstOrNull { (it.data as? Pair<String?, Int?>)?.first == parentComment.id }
                if (existingFooter == null) {
                    commentItems.add(parentIndex + currentRepliesCount + 1, CommunityCommentListBean(1052675, parentComment.id to 4))
                } else {
                    val pair = existingFooter.data as? Pair<String?, Int?>
                    existingFooter.data = pair?.first to (pair?.second ?: 0) + 1
                }
            }
        } else {
            val newComment = CommunityComment().apply {
                content = commentText
                commentTime = System.currentTimeMillis()
                startUserInfo = CommunityApi.getCachedMineInfo()
                status = 1
            }
            // New top-level comments always go to the top of the list.
            commentItems.add(0, CommunityCommentListBean(1052673, newComment))
            inserted = newComment
        }

        // The count rises in every branch that gets here, including the footer-only case that
        // returns null.
        totalCount++
        (view as? PagedListView)?.refreshUI(commentItems, totalCount, false, replyTo == null)
        return inserted
    }

    /**
     * isLoadMore chooses the mode: null means automatic load, false means pull-down refresh, and
     * true means load more. Only load more sends pageCursor, and the other two modes fetch from
     * the start.
     */
    private fun loadComments(bizId: String, isLoadMore: Boolean?) {
        launchMain {
            val screenName = when (isLoadMore) {
                null -> "auto_refresh"
                false -> "pull_down"
                true -> "load_more"
            }

            try {
                if (isLoadMore == null) {
                    (view as? PagedListView)?.onAttach()
                }

                val result = withContext(Dispatchers.IO) {
                    if (isLoadMore == true) {
                        CommunityApi.fetchCommentPage(bizId, pageCursor, supportFail = true)
                    } else {
                        CommunityApi.fetchCommentPage(bizId, supportFail = true)
                    }
                }

                // If the view is gone when the result arrives, the result is dropped and no state
                // changes.
                val listView = view as? PagedListView ?: return@launchMain
                listView.onDetach()

                // On an empty result, a pull-down clears the list, an automatic load keeps it, and
                // load more reports that nothing is left.
                if (result == null || !result.hasItems()) {
                    when (isLoadMore) {
                        null -> listView.hideLoading()
                        false -> {
                            commentItems.clear()
                            listView.onRefreshComplete(false)
                            listView.hideLoading()
                        }

                        true -> listView.onLoadMoreComplete(false)
                    }
                    reportFlowRefresh(screenName, "no more")
                    return@launchMain
                }

                pageCursor = result.total
                totalCount = result.pageIndex

                // Refresh and automatic load replace the list, and load more appends to it.
                if (isLoadMore != true) {
                    commentItems.clear()
                }

                // Flattens each comment into its row, then the rows from its replyList, then a
                // footer only if replyCount is over 3; replyCount 5 gives a footer holding (id,
                // 5).
                for (comment in result.items) {
                    comment.belongResourceId = bizId
                    commentItems.add(CommunityCommentListBean(1052673, comment))

                    comment.replyList?.forEach { reply ->
                        reply.belongResourceId = bizId
                        commentItems.add(CommunityCommentListBean(1052674, reply))
                    }

                    if (comment.replyCount > 3) {
                        commentItems.add(CommunityCommentListBean(1052675, comment.id to comment.replyCount))
                    }
                }

                listView.refreshUI(commentItems, result.pageIndex, isLoadMore == true)

                if (isLoadMore == false) {
                    listView.onRefreshComplete(true)
                }

                // Load more stays enabled while result.finished is false. This also runs after a
                // refresh or an automatic load.
                listView.onLoadMoreComplete(!result.finished)
                reportFlowRefresh(screenName, "ok")

            } catch (e: UploadException) {
                val listView = view as? PagedListView ?: return@launchMain
                val errMsg = e.messageText ?: ""

                // Each mode reports the error through its own view callback, and the error code
                // goes to statistics.
                when (isLoadMore) {
                    null -> listView.showMessage(errMsg)
                    false -> listView.onRefreshComplete(msg = errMsg)
                    true -> listView.onLoadMoreComplete(msg = errMsg)
                }
                reportFlowRefresh(screenName, "error", e.errorCode.toString())
            }
        }
    }

    /**
     * Sends a "flow_refresh" event from "comment_detail_page", with the mode name as category, the
     * outcome text and an optional error code.
     */
    private fun reportFlowRefresh(screenName: String, content: String, errorCode: String? = null) {
        StatisticsEvents.trackPositionChange(
            "flow_refresh",
            fromSource = "comment_detail_page",
            category = screenName,
            toPosition = content,
            resultCode = errorCode
        )
    }
}
