/*
 * Runs a community content detail page: it loads the content, a recommend list and paged comments,
 * and keeps `items` as one flat list of rows (comments, their replies and "more replies" entries)
 * that the view redraws through `refreshCommentsUI`. `loadDetail` replaces the rows with the first
 * comment page, and `loadMoreComments` appends later pages using `cursor` from the previous page.
 * Posting, deleting and removing comments edit `items` and `commentCount` in place so that the
 * list changes before or without a reload. Network calls run on `Dispatchers.IO` inside
 * `launchMain`, and `UploadException` is turned into tips, toasts or refresh messages. The view is
 * used only when it is a `CommentListView2`.
 */
package quanodor

import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityDetailLauncher
import com.belsaren.quanodor.free.community.activity.CommunityReplyListLauncher
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CommunityDetailPresenterImpl : BasePresenter2(), SearchView {

    // item types: 1052673 comment, 1052674 reply, 1052675 "more replies" entry holding Pair(commentId, replyCount)
    private val items = ArrayList<CommunityCommentListBean>()
    /**
     * Paging position sent with the next `fetchCommentPage` call; it takes `result.total` from
     * each loaded page.
     */
    private var cursor: Long = 0
    /**
     * Count handed to `refreshCommentsUI`; it takes the page's `pageIndex` on load, then each
     * local add or remove moves it by one or by a comment's whole reply count.
     */
    private var commentCount = 0
    /**
     * Recommend list from the last `loadDetail`; `openRecommend` and `trackContentClick` index it
     * by position.
     */
    private val contentList = arrayListOf<CommunityContent>()

    override fun loadDetail(resourceId: String, showLoading: Boolean) {
        launchMain {
            try {
                val fetchContent = if (showLoading) {
                    (view as? CommentListView2)?.showPageLoading()
                    // All fetches are started before any await, so content, recommends and the
                    // comment page load at the same time.
                    async(Dispatchers.IO) { CommunityApi.fetchContent(resourceId) }
                } else {
                    null
                }
                val fetchRecommend = async(Dispatchers.IO) { CommunityApi.fetchRecommendList(resourceId) }
                val fetchComment = if (isCommentEnabled()) async(Dispatchers.IO) { CommunityApi.fetchCommentPage(resourceId) } else null
                // If the view is not a `CommentListView2`, it returns here and no result is ever
                // shown, though the fetches above were already started.
                val layoutView = view as? CommentListView2 ?: return@launchMain
                if (showLoading) {
                    val content = fetchContent?.await()
                    layoutView.showContent()
                    if (content != null) {
                        layoutView.showDetail(content)
                    } else {
                        // Shown when the content fetch returned null.
                        layoutView.showNetError("no data")
                    }
                }
                // A null recommend result keeps the old `contentList` and the shown recommends.
                fetchRecommend.await()?.let {
                    contentList.clear()
                    contentList.addAll(it)
                    layoutView.showRecommends(it)
                }

                if (!isCommentEnabled()) return@launchMain

                // A null comment result ends the refresh with no message and leaves `items` as it
                // is.
                val result = fetchComment?.await() ?: kotlin.run {
                    layoutView.onRefreshComplete(msg = null)
                    return@launchMain
                }
                // An empty page shows an empty list with count 0.
                if (!result.hasItems()) {
                    layoutView.refreshCommentsUI(emptyList(), 0, false)
                    return@launchMain
                }
                // Like the rest of this block, the fields are set only when the page has items.
                cursor = result.total
                commentCount = result.pageIndex
                // First page: rows are replaced here, while `appendNextCommentPage` appends.
                items.clear()
                for (rPBean in result.items) {
                    rPBean.belongResourceId = resourceId
                    items.add(CommunityCommentListBean(1052673, rPBean))
                    rPBean.replyList?.forEach { bean ->
                        bean.belongResourceId = resourceId
                        items.add(CommunityCommentListBean(1052674, bean))
                    }
                    // Each comment row is followed by its returned replies, then by a "more" entry
                    // when replyCount is above 3; e.g. replyCount 5 with 3 replies gives rows
                    // comment, reply, reply, reply, Pair(id, 5).
                    if (rPBean.replyCount > 3) {
                        items.add(CommunityCommentListBean(1052675, Pair(rPBean.id, rPBean.replyCount)))
                    }
                }
                layoutView.refreshCommentsUI(items, result.pageIndex, false)
                // The argument is true while the server reports the list is not finished, so more
                // pages can be loaded.
                layoutView.onRefreshComplete(!result.finished)
            } catch (e: UploadException) {
                // Errors on a refresh without the page loader are not shown.
                if (showLoading) {
                    (view as? CommentListView2)?.showNetError(e.messageText ?: "")
                }
            }
        }
    }

    override fun unfollowUser(user: CommunityUserInfo) {
        // The current user's own profile is never unfollowed.
        if (user.isCurrentUser()) return
        launchMain {
            try {
                withContext(Dispatchers.IO) { CommunityApi.unfollowUser(user.getUserId()) }
                // Only follow states 3 and 1 are changed after a successful unfollow; any other
                // state is kept as it is.
                when (user.getFollowState()) {
                    3 -> user.setFollowState(2)
                    1 -> user.setFollowState(4)
                }
                val listView = view as? CommentListView2
                listView?.showUserInfo(user)
                // The toast and the event with code 22 are both skipped when there is no host
                // context.
                view?.getHostContext()?.let {
                    ToastUtils2.show(it, R.string.un_follow_success)
                    EventBusUtils.post(EventBusUtils.EventMessage(22, user))
                }
            } catch (e: UploadException) {
                view?.getHostContext()?.let {
                    ToastUtils2.show(it, R.string.un_follow_failed)
                }
            }
        }
    }

    override fun openRecommend(position: Int) {
        // `position` indexes the recommend list from `loadDetail`. An out-of-range position does
        // nothing.
        val data = contentList.getOrNull(position) ?: return
        val activity = view?.getHostContext() ?: return
        // Tracking runs before the launch and uses the same position.
        trackContentClick(position)
        CommunityDetailLauncher.launch(activity, data)
    }

    override fun loadMoreComments(resourceId: String) {
        appendNextCommentPage(resourceId)
    }

    override fun replyToComment(resourceData: CommunityContent,
                                content: String,
                                replyTo: CommunityComment?) {
        launchMain {
            // Declared outside `try` so the catch block can roll back the row that
            // `insertLocalComment` added.
            var local: CommunityComment? = null
            try {
                // The row is shown before the request is sent.
                local = insertLocalComment(content, replyTo)
                val sent = withContext(Dispatchers.IO) {
                    // A null `replyTo` posts a top-level comment; a `replyTo` with a blank
                    // `firstCommentId` is itself top-level and gets a plain reply; otherwise the
                    // reply goes under its first comment and names its author.
                    if (replyTo == null) {
                        CommunityApi.postComment(content, resourceData.resourceId ?: "")
                    } else {
                        val firstId = replyTo.firstCommentId
                        when {
                            firstId.isNullOrBlank() -> CommunityApi.postReply(content, replyTo.id ?: "")
                            else -> CommunityApi.postReplyTo(content, firstId, replyTo.id ?: "", replyTo.startUserInfo?.getUserId() ?: "")
                        }
                    }
                }
                // Only a shown row is updated; it takes the server id, which later delete and
                // lookup by id rely on.
                if (local != null) {
                    local.id = sent.id
                    // The cached user info set at insert wins; the server's is used only when that
                    // was null.
                    local.startUserInfo = local.startUserInfo ?: sent.startUserInfo
                    local.belongResourceId = resourceData.resourceId
                    (view as? CommentListView2)?.refreshCommentsUI(items, commentCount, false)
                }

                val typeLabel = PublishManager.getContentTypeLabel(resourceData)
                // The material id is `bizId` only for content labelled "cutout_template".
                val materialId =  if (typeLabel == "cutout_template") {
                                      resourceData.bizId
                                  } else {
                                      resourceData.resourceId
                                  }
                // Tracks the top-level comment id: `replyTo.id` when replying to a top-level
                // comment, its `firstCommentId` when replying to a reply, and null for a new
                // top-level comment.
                val commentId = if (replyTo?.firstCommentId.isNullOrBlank()) replyTo?.id
                                else replyTo?.firstCommentId
                StatisticsEvents.trackContentSource("comment_event", materialId,
                    typeLabel, commentId, resourceData.recommendStrategy)
            } catch (e: UploadException) {
                val failed = local
                if (failed != null) {
                    // A failed top-level comment is removed by identity and the count drops by
                    // one; a failed reply goes through `removeReplyLocally` so the "more" entry
                    // count is also corrected.
                    if (failed.firstCommentId.isNullOrBlank()) {
                        items.removeAll { it.data === failed }
                        commentCount--
                        (view as? CommentListView2)?.refreshCommentsUI(items, commentCount, false)
                    } else {
                        removeReplyLocally(failed)
                    }
                }
                // The error message is shown only when the list has no rows left.
                if (items.isEmpty()) {
                    (view as? CommentListView2)?.onRefreshComplete(msg = e.messageText)
                }
            }
        }
    }

    override fun deleteComment(comment: CommunityComment?) {
        if (comment == null) return
        launchMain {
            try {
                val listView = view as? CommentListView2 ?: return@launchMain
                listView.showLoading()
                withContext(Dispatchers.IO) {
                    // Top-level comments and replies use different delete calls.
                    if (comment.firstCommentId.isNullOrBlank()) {
                        CommunityApi.deleteComment(commentId = comment.id ?: "")
                    } else {
                        CommunityApi.deleteComment(1, comment.id ?: "")
                    }
                }
                listView.showTipFromResource(R.string.square_user_delete_ret_tip_succeed)
                // The rows are not changed here; only the tip and the event with code 24 follow a
                // successful delete.
                EventBusUtils.post(EventBusUtils.EventMessage(24, comment))
            } catch (e: UploadException) {
                val listView = view as? CommentListView2 ?: return@launchMain
                listView.showTipFromResource(R.string.square_user_delete_ret_tip_failed)
            }
        }
    }

    override fun removeComment(comment: CommunityComment) {
        // Rows are matched by id, so a copy of the comment from another screen still finds its
        // row.
        val itemBean = items.firstOrNull { (it.data as? CommunityComment)?.id == comment.id }
        if (itemBean != null) {
            // A shown row is removed with its replies and entry count, and `removeReplyLocally`
            // refreshes the view itself.
            removeReplyLocally(itemBean.data as CommunityComment)
        } else {
            if (comment.firstCommentId.isNullOrBlank()) {
                // With no row shown, a top-level comment takes itself and all its replies off the
                // count.
                commentCount -= (comment.replyCount + 1)
            } else {
                commentCount--
                items.firstOrNull { (it.data as? Pair<*, *>)?.first == comment.firstCommentId }?.let {
                    val pair = it.data as Pair<String?, Int>
                    val count = pair.second - 1
                    // The entry is dropped once its count falls below 3; e.g. Pair(id, 3) becomes
                    // 2 and the entry is removed.
                    if (count < 3) {
                        items.remove(it)
                    } else {
                        it.data = Pair(pair.first, count)
                    }
                }
            }
            (view as? CommentListView2)?.refreshCommentsUI(items, commentCount, false)
        }
    }

    override fun openReplyList(commentId: String, content: CommunityContent?) {
        val activity = view?.getHostContext() ?: return
        // Only comment and reply rows can match; "more" entries hold a Pair and are skipped.
        val targetComment = items.firstOrNull { (it.data as? CommunityComment)?.id == commentId }
        val comment = targetComment?.data as? CommunityComment
        comment?.run {
            CommunityReplyListLauncher.launch(activity, this, "detail_page", content)
        }
    }

    private fun trackContentClick(position: Int) {
        val data = contentList.getOrNull(position) ?: return
        val materialId = data.bizId
        // The position is sent as text together with the content's recommend and strategy fields.
        val pos = position.toString()
        StatisticsEvents.trackContentView("template_card", fromSource = "detail_page", contentId = materialId,
            sessionId = data.recommendId, position = pos, flag = "click",
            parterId = AccountManager2.getSupaNo(), strategy = data.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(data))
    }

    /** Returns the row it shows for the new comment, or null when it shows none. */
    private fun insertLocalComment(content: String, replyToValue: CommunityComment?): CommunityComment? {
        // Stays null when the reply is counted only in the "more" entry and no row is added.
        var inserted: CommunityComment? = null
        if (replyToValue != null) {
            // A reply to a top-level comment finds that row by equality; a reply to a reply finds
            // its top-level row by `firstCommentId`.
            val isFirst = replyToValue.firstCommentId.isNullOrBlank()
            val pos: Int = if (isFirst) {
                items.indexOfFirst { it.data == replyToValue }
            } else {
                items.indexOfFirst { (it.data as? CommunityComment)?.id == replyToValue.firstCommentId }
            }

            // Without the top-level row shown, nothing is inserted and the count is left as it is.
            val targetComment = items.getOrNull(pos)?.data as? CommunityComment ?: return null

            val targetFirstId = targetComment.id
            // Counts the reply rows of this comment already in `items`; the insert position below
            // assumes they sit right after the comment row.
            var currentReplies = 0
            for (item in items) {
                val commentBean = item.data as? CommunityComment
                if (commentBean?.firstCommentId == targetFirstId) {
                    currentReplies++
                }
            }
            // At most 3 reply rows are shown; e.g. a comment at index 4 with replies at 5 and 6
            // gets the new reply at 4 + 2 + 1 = 7.
            if (currentReplies < 3) {
                val comment = CommunityComment()
                comment.content = content
                comment.replyTime = System.currentTimeMillis()
                comment.firstCommentId = targetFirstId
                comment.startUserInfo = CommunityApi.getCachedMineInfo()
                comment.status = 1
                // The target user is set only for a reply to a reply.
                if (!replyToValue.firstCommentId.isNullOrBlank()) {
                    comment.toUserInfo = replyToValue.startUserInfo
                }
                items.add(pos + currentReplies + 1, CommunityCommentListBean(1052674, comment))
                inserted = comment

                // An existing "more" entry counts the new reply as well.
                items.firstOrNull { (it.data as? Pair<*, *>)?.first == targetFirstId }?.let {
                    val count = (it.data as? Pair<*, *>)?.second as? Int ?: 0
                    it.data = Pair((it.data as? Pair<*, *>)?.first as String?, count+1)
                }

            } else {
                // With 3 or more replies shown, the reply is only counted: the entry goes up by
                // one, or a new entry with count 4 is added right after the 3 rows.
                items.firstOrNull {
                    (it.data as? Pair<*, *>)?.first == targetFirstId
                }?.let {
                    val count = (it.data as? Pair<*, *>)?.second as? Int ?: 0
                    it.data = Pair((it.data as? Pair<*, *>)?.first as String?, count+1)
                } ?: items.add(pos + currentReplies + 1, CommunityCommentListBean(1052675, Pair(targetFirstId, 4)))
            }
        } else {
            val comment = CommunityComment()
            comment.content = content
            comment.commentTime = System.currentTimeMillis()
            comment.startUserInfo = CommunityApi.getCachedMineInfo()
            comment.status = 1
            // A new top-level comment goes to the top of the list.
            items.add(0, CommunityCommentListBean(1052673, comment))
            inserted = comment
        }
        // The count goes up on every path past the early return, including when only the entry
        // changed.
        commentCount++
        (view as? CommentListView2)?.refreshCommentsUI(items, commentCount, false, replyToValue == null)
        return inserted
    }

    private fun removeReplyLocally(deleteComment: CommunityComment) {
        // Found by equality, unlike the id lookup in `removeComment`; no match does nothing.
        val pos = items.indexOfFirst { it.data == deleteComment }
        if (pos == -1) return
        var cost = 0
        if (deleteComment.firstCommentId.isNullOrBlank()) {
            // Replies are found by `firstCommentId` anywhere in `items`.
            val removedBeans = items.filter { (it.data as? CommunityComment)?.firstCommentId == deleteComment.id }
            val moreBean = items.firstOrNull { (it.data as? Pair<*, *>)?.first == deleteComment.id }
            if (removedBeans.isNotEmpty()) {
                items.removeAll(removedBeans)
                cost = removedBeans.size
            }
            moreBean?.run {
                items.remove(this)
                // The entry holds the full reply count, including replies not shown, so it
                // replaces the row count; e.g. 3 shown rows and Pair(id, 7) take 8 off
                // `commentCount` with the comment.
                cost = ((data as? Pair<*, *>)?.second as Int?) ?: removedBeans.size
            }
            // `pos` was taken before the removals above; it still points at the comment because
            // its replies and entry sit after it.
            items.removeAt(pos)
            commentCount -= (cost + 1)
        } else {
            items.removeAt(pos)
            cost = 1
            items.firstOrNull {
                (it.data as? Pair<*, *>)?.first == deleteComment.firstCommentId
            }?.let {
                val count = (it.data as? Pair<*, *>)?.second as? Int ?: 0
                // Here the entry is dropped only when it would reach 0. This differs from the
                // below-3 rule in `removeComment`.
                if (count - 1 < 1) {
                    items.remove(it)
                } else {
                    it.data = Pair((it.data as? Pair<*, *>)?.first as String?, count - 1)
                }
            }
            commentCount -= cost
        }
        (view as? CommentListView2)?.run {
            refreshCommentsUI(items, commentCount, false)
            // A list counted down to zero ends the refresh with no more pages.
            if (commentCount == 0) {
                onRefreshComplete(false)
            }
        }
    }

    /**
     * Appends the next comment page after the current rows, unlike `loadDetail`, and passes
     * `showLoading` on to `refreshCommentsUI`.
     */
    private fun appendNextCommentPage(mediaId: String, showLoading: Boolean = true) = launchMain {
        try {
            // The request starts from the stored `cursor`.
            val result = withContext(Dispatchers.IO) { CommunityApi.fetchCommentPage(mediaId, cursor, supportFail = true) }
            val layoutView = view as? CommentListView2 ?: return@launchMain
            if (result?.hasItems() == true) {
                cursor = result.total
                commentCount = result.pageIndex

                // Rows are built as in `loadDetail`: comment, its replies, then a "more" entry
                // when replyCount is above 3.
                for (rPBean in result.items) {
                    rPBean.belongResourceId = mediaId
                    items.add(CommunityCommentListBean(1052673, rPBean))
                    rPBean.replyList?.forEach { bean ->
                        bean.belongResourceId = mediaId
                        items.add(CommunityCommentListBean(1052674, bean))
                    }
                    if (rPBean.replyCount > 3) {
                        items.add(CommunityCommentListBean(1052675, Pair(rPBean.id, rPBean.replyCount)))
                    }
                }
                layoutView.refreshCommentsUI(items, commentCount, showLoading)
                layoutView.onRefreshComplete(!result.finished)
            } else {
                // An empty or null page ends the refresh with no more pages and leaves `cursor` as
                // it is.
                layoutView.onRefreshComplete(false)
            }
        } catch (e: UploadException) {
            val layoutView = view as? CommentListView2 ?: return@launchMain
            layoutView.onRefreshComplete(msg = e.messageText ?: "")
        }
    }

}
