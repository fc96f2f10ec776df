/*
 * Shows one community post's detail page: a header with the post, then its comments and
 * recommendations, plus a bar for writing a comment that can appear or hide as the list scrolls.
 * In onCreate the activity attaches the presenter, reads the intent extras, wires the adapter
 * callbacks, shows any post passed in, and asks the presenter to load. The presenter answers
 * through the CommentListView2 callbacks, which push data into the adapter. The single `content`
 * object is the shared copy of the post, and those callbacks update its comment count, author and
 * recommendations in place. Between onCreate and onDestroy the activity stays registered on the
 * event bus so that comments removed elsewhere also disappear here.
 */
package com.belsaren.quanodor.free.community.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.CommonTitleBar
import defPackage.ExceptionLayout
import defPackage.LoginDialogActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.n.account.ui.component.widget.CircleImageView
import quanodor.CommentInputDialog
import quanodor.CommentListView2
import quanodor.CommunityApi
import quanodor.CommunityCommentAdapter
import quanodor.CommunityDetailPresenterImpl
import quanodor.CommunityDetailViewHolder
import quanodor.DeleteCommentDialog
import quanodor.DeleteCommentLoadingDialog
import quanodor.PublishManager
import quanodor.ReportPopupWindow
import quanodor.SearchView
import quanodor.isEnabledB

class CommunityDetailActivity : BaseActivity(), EventBusUtils.Registrable,
    ExceptionLayout.ReloadOnclickListener, CommunityDetailViewHolder.DetailActionListener,
    CommentListView2 {

    /**
     * Presenter created in onCreate; every call to it is null-safe, so a call made before
     * attachment does nothing.
     */
    private var presenter: SearchView? = null

    private var adapter: CommunityCommentAdapter? = null
    /**
     * Current post, first from the intent and later replaced or updated by presenter callbacks;
     * null until one of them supplies it.
     */
    private var content: CommunityContent? = null
    private var communityId: String? = null
    /**
     * Scroll distance in pixels after which the write-comment bar appears; 0 means not yet
     * measured, and the scroll listener ignores scrolling until then.
     */
    private var scrollOffset = 0
    /**
     * Holds the most recently shown loading dialog, so showTipFromResource reaches only the latest
     * one.
     */
    private var loadingDialog: DeleteCommentLoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_community_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CommunityDetailPresenterImpl().also {
            attachPresenter(it)
        }
        readIntentExtras()
        initListeners()
        // Must follow readIntentExtras and initListeners, because it uses the extras and feeds the
        // adapter created there.
        loadData()
        // Runs after loadData, so it tracks only when a post is already known at this point, for
        // example one passed in the intent.
        trackDetailShow()
        updateScrollOffset()
        EventBusUtils.register(this)
    }

    private fun updateScrollOffset() {
        if (!isEnabledB()) {
            return
        }
        // Posted so the measurement runs after the list has laid out its first item.
        findViewById<RecyclerView>(R.id.rv_community_detail)?.post {
            (findViewById<RecyclerView>(R.id.rv_community_detail)?.layoutManager
                ?.findViewByPosition(0))?.let {
                    val rect = Rect()
                    it.findViewById<ImageView>(R.id.iv_community_comment)
                        ?.getGlobalVisibleRect(rect)
                    // Bottom of the header's comment icon on screen, minus the title bar height.
                    // Example: icon bottom at 900 px with a 150 px bar gives 750, so the bar shows
                    // once the list has scrolled 750 px.
                    scrollOffset = rect.bottom - findViewById<CommonTitleBar>(R.id.common_title_bar)
                        .height
                }
        }
    }

    override fun showPageLoading() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)
            ?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showContent() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)
            ?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showEmpty() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)
            ?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showNetError(message: String) {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)
            ?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    private fun trackDetailShow() {
        if (content == null) {
            return
        }
        // An unknown author gives an empty status. Your own post, or follow state 1 or 3, counts
        // as "follow", and anything else as "unfollow".
        val userStatus = when {
            content?.publishUser == null -> ""
            content?.publishUser?.isCurrentUser() == true ||
                content?.publishUser?.getFollowState() == 3 ||
                content?.publishUser?.getFollowState() == 1 -> "follow"
            else -> "unfollow"
        }
        StatisticsEvents.trackDeepEvent(
            "detail_show", null, null,
            userStatus, null, null,
            content?.recommendStrategy, null
        )
    }

    private fun initListeners() {
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.also {
            it.setBackClickListener {
                onBackPressed()
            }
        }
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.also {
            it.setMenuClickListener {
                showMoreMenu(it)
            }
        }
        adapter = CommunityCommentAdapter().apply {
            detailListener = this@CommunityDetailActivity
            // Retry and load-more both request the next comment page, using an empty id when none
            // was passed.
            retryAction = { presenter?.loadMoreComments(communityId ?: "") }
            loadMoreAction = { presenter?.loadMoreComments(communityId ?: "") }
            commentClickListener = { comment ->
                showCommentInput(comment)
            }
            // Returns whether the long click was handled, which is true only for the user's own
            // comments.
            commentLongClickListener = { comment ->
                showDeleteConfirm(comment)
            }
            userClickListener = { user ->
                if (ClickUtils.canClick() && user != null) {
                    CommunityUserCenterLauncher.launch(this@CommunityDetailActivity, user)
                }
            }
            replyCountClickListener = {
                if (ClickUtils.canClick()) {
                    presenter?.openReplyList(it, content)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_community_detail)?.also {
            if (isEnabledB()) {
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Running total of vertical scroll since measuring finished; scrolling before
                    // that is never added because of the early return.
                    private var offset = 0
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int
                    ) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (scrollOffset == 0) {
                            return
                        }
                        offset += dy
                        // The visibility checks make a switch only when crossing the threshold,
                        // not on every scroll event.
                        if (offset >= scrollOffset && findViewById<ConstraintLayout>(
                                R.id.layout_write_comment
                            )?.visibility != View.VISIBLE) {
                            findViewById<ConstraintLayout>(R.id.layout_write_comment)?.
                                isVisible = true
                            findViewById<View>(R.id.comment_shadow)?.isVisible = true
                        } else if (offset < scrollOffset)
                            if (findViewById<ConstraintLayout>(R.id.layout_write_comment)
                                    ?.visibility == View.VISIBLE) {
                                findViewById<ConstraintLayout>(R.id.layout_write_comment)?.
                                    isVisible = false
                                findViewById<View>(R.id.comment_shadow)?.isVisible = false
                            }
                    }
                })
            }
            it.adapter = adapter
        }
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.also {
            it.setReloadOnclickListener(this)
        }
        findViewById<CircleImageView>(R.id.iv_user_head_image)?.also {
            GlideImageLoader.loadImageOrResource(
                it,
                this.getUserAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL,
                false,
                false
            )
        }
        findViewById<TextView>(R.id.tv_input_tip)?.setOnClickListener {
            showCommentInput(null)
        }
    }

    private fun readIntentExtras() {
        // Both extras may be absent; loadData then falls back to an empty id and asks the
        // presenter for the full detail.
        communityId = intent?.getStringExtra("extra_id")
        content = intent?.getParcelableExtra("extra_data")
    }

    private fun loadData() {
        content?.let { showDetail(it) }
        // The second argument tells the presenter whether the post itself still has to be fetched,
        // which is true only when no post came with the intent.
        presenter?.loadDetail(communityId ?: "", content == null)
    }

    override fun showDetail(content: CommunityContent) {
        this.content = content
        // For the user's own post the title bar's menu icon is cleared.
        if (content.publishUser?.isCurrentUser() == true) {
            findViewById<CommonTitleBar>(R.id.common_title_bar)?.setMenuIconRes(null)
        }
        adapter?.updateDetail(content)
    }

    override fun showRecommends(list: List<CommunityContent>) {
        // An empty list leaves any earlier recommendations in place.
        if (list.isNotEmpty()) {
            content?.recommendContentList = list
            adapter?.setRecommendList(list)
        }
    }

    override fun onPause() {
        super.onPause()
        // The header's media is paused with the page and resumed in onResume.
        adapter?.setHeaderMediaResume(false)
    }

    override fun onResume() {
        super.onResume()
        adapter?.setHeaderMediaResume(true)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onReloadOnclick() {
        presenter?.loadDetail(communityId ?: "", content == null)
    }

    override fun showUserInfo(userInfo: CommunityUserInfo) {
        content?.publishUser = userInfo
        adapter?.updateUserInfo(userInfo)
    }

    override fun refreshCommentsUI(
        list: List<CommunityCommentListBean>,
        commentCount: Int,
        isMore: Boolean,
        resetPos: Boolean
    ) {
        // Redraws the header only when the count changed. Example: stored 5, callback 7, so
        // commentNum becomes 7 and the header is updated. When no post is known, the let does
        // nothing.
        if (content == null || commentCount != content?.commentNum) {
            content?.let { newContent ->
                newContent.commentNum = commentCount
                adapter?.updateDetail(newContent)
            }
        }
        adapter?.updateComments(list, isMore)
        if (resetPos) {
            // Position 0 is the header, so this jumps to the first item after it.
            findViewById<RecyclerView>(R.id.rv_community_detail)?.scrollToPosition(1)
        }
    }

    override fun onRefreshComplete(success: Boolean?, message: String?, isFirstLoad: Boolean) {
        // A null result means a network error. The toast shows a fixed network-failure string, and
        // only when a non-blank message came back.
        if (success == null) {
            adapter?.state = LoadState.NET_ERROR
            if (!message.isNullOrBlank()) {
                ToastUtils2.show(this, getString(R.string.login_network_failed))
            }
        } else if (success) {
            adapter?.state = LoadState.COMPLETE
        } else {
            adapter?.state = LoadState.NO_DATA
        }

        // On the first load the footer state is overwritten with NONE whatever the result was.
        if (isFirstLoad) {
            adapter?.state = LoadState.NONE
        }
    }

    override fun showLoading() {
        // Each call creates a new dialog and replaces the stored reference.
        loadingDialog = DeleteCommentLoadingDialog().also {
            it.show(this)
        }
    }

    override fun showTipFromResource(tipRes: Int) {
        loadingDialog?.showTipFromResource(tipRes)
    }

    private fun showMoreMenu(anchor: View) {
        // Without a resource id the menu is not shown at all.
        val resourceId = content?.resourceId ?: return
        // Option 0 (report) is always offered; option 2 (unfollow) is added only when the follow
        // state is 1 or 3.
        val pop = ReportPopupWindow(
            this, 3, *if (
            content?.publishUser?.getFollowState() == 1 ||
            content?.publishUser?.getFollowState() == 3
            ) {
                intArrayOf(
                    0, 2
                )
            } else {
                intArrayOf(0)
            }
        )
        pop.onSelected = {
            when (it) {
                0 -> {
                    // Reporting needs a logged-in user; otherwise the login dialog opens, tagged
                    // with this page and "report".
                    if (AccountManager2.isLoggedIn()) {
                        StatisticsEvents.trackCategorizedResult(
                            "report_click",
                            "detail_page",
                            id = content?.resourceId
                        )
                        CommunityReportActivity.launch(this, resourceId, "detail_page", 0)
                    } else {
                        LoginDialogActivity.startWithType(
                            this,
                            20001,
                            "detail_page",
                            "report"
                        )
                    }
                }
                2 -> {
                    content?.publishUser?.let { user ->
                        presenter?.unfollowUser(user)
                    }
                }
            }
        }
        pop.showAtAnchor(anchor)
    }

    override fun onSimilarItemClick(position: Int) {
        presenter?.openRecommend(position)
    }

    override fun onUserClick(user: CommunityUserInfo) {
        // Throttled against repeated taps, and taps on the current user's own profile are ignored
        // before anything is tracked.
        if (!ClickUtils.canClick()) {
            return
        }
        if (user.isCurrentUser()) {
            return
        }
        StatisticsEvents.trackContentView(
            "detail_content",
            fromSource = "detail_page",
            sessionId = content?.recommendId,
            strategy = content?.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(content),
            flag = "user_click"
        )
        CommunityUserCenterLauncher.launch(this, user)
    }

    override fun onCommentClick() {
        showCommentInput(null)
    }

    private fun showCommentInput(comment: CommunityComment?) {
        // Commenting needs a logged-in user; otherwise the login dialog opens and no input is
        // shown.
        if (!AccountManager2.isLoggedIn()) {
            LoginDialogActivity.startWithType(
                this,
                20001,
                "detail_content",
                "comment"
            )
            return
        }
        StatisticsEvents.trackContentView(
            "detail_content",
            fromSource = "detail_page",
            sessionId = content?.recommendId,
            strategy = content?.recommendStrategy,
            contentType = PublishManager.getContentTypeLabel(content),
            flag = if (comment == null) {
                "comment"
            } else {
                "reply_comment"
            }
        )
        CommentInputDialog().also {
            // The dialog receives the post id and the comment being replied to, which may be null.
            it.arguments = bundleOf(
                "extra_id" to communityId,
                "extra_arg1" to comment
            )
            // These lambda parameters shadow the outer comment and the content field, so the post
            // is read through this.content. Nothing is sent when no post is known.
            it.onSend = { comment, content ->
                this.content?.let { detailContent ->
                    presenter?.replyToComment(detailContent, content, comment)
                }
            }
        }.showIn(this)
    }

    private fun showDeleteConfirm(comment: CommunityComment): Boolean {
        // Only the author of a comment gets the delete confirmation; the presenter deletes it only
        // after the dialog's callback runs.
        if (comment.startUserInfo?.isCurrentUser() == true) {
            DeleteCommentDialog().also {
                it.deleteCallback = {
                    presenter?.deleteComment(comment)
                }
            }.showInActivity(this)
            return true
        }
        return false
    }

    private fun getUserAvatarUrl(): String? {
        // Prefers the cached profile avatar, then the account's avatar, skipping blank strings;
        // returns null when both are missing or blank.
        return CommunityApi.getCachedMineInfo()?.getAvatarUrl()?.takeIf { it.isNotBlank() }
            ?: AccountManager2.getUserInfo()?.avatarUrl?.takeIf { it.isNotBlank() }
    }

    /**
     * Delivered on the main thread because the handler changes the comment list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageEvent: EventBusUtils.EventMessage<*>?) {
        when (messageEvent?.code) {
            // Event code 24 carries a removed comment; data of any other type is ignored.
            24 -> {
                val comment = messageEvent?.data as? CommunityComment
                if (comment != null) {
                    // Comments belonging to a different post are ignored, so each open detail page
                    // removes only its own.
                    if (content?.resourceId != comment.belongResourceId) {
                        return
                    }
                    presenter?.removeComment(comment)
                }
            }
        }
    }
}
