/*
 * Shows the comment thread of one CommunityContent, passed in the intent, as a dialog-themed
 * activity. onCreate reads the extras and finishes at once without content; otherwise it attaches
 * a CommunityCommentPresenter, wires views in initViews and starts the first load in initData. The
 * presenter reports back through the PagedListView callbacks, which switch the ExceptionLayout
 * state, the SwipeRefreshLayout, the adapter footer state and the comment-count label. Writing or
 * replying needs a logged-in account, and long-press delete is offered only on the user's own
 * comments. Code-24 EventBus messages remove a comment from the list when it belongs to this
 * content.
 */
package com.belsaren.quanodor.free.community.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityCommentListBean
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.loadImageOrResource
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.ExceptionLayout
import defPackage.LoginDialogActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.n.account.ui.component.widget.CircleImageView
import quanodor.CommentListView
import quanodor.CommunityApi
import quanodor.CommunityCommentAdapter
import quanodor.CommunityCommentPresenter
import quanodor.CommentInputDialog
import quanodor.DeleteCommentDialog
import quanodor.DeleteCommentLoadingDialog
import quanodor.PagedListView
import quanodor.PresenterActivity
import quanodor.PublishManager
import quanodor.RomNotchDetector

class CommunityCommentListActivity : PresenterActivity(), PagedListView,
    ExceptionLayout.ReloadOnclickListener, EventBusUtils.Registrable {
    // from params
    private var formSource: String? = null
    /**
     * Count taken from the intent; it only seeds the header label in initViews until refreshUI
     * supplies the presenter's total.
     */
    private var commentCount: Int = 0
    private var content: CommunityContent? = null
    /**
     * Keeps initData from requesting the first page again on the same instance.
     */
    private var commentsInitialized = false
    /**
     * Latest dialog from showDeleteLoading, kept so showTipFromResource can forward tips to it;
     * null before the first delete.
     */
    private var loadingDialog: DeleteCommentLoadingDialog? = null

    private var adapter: CommunityCommentAdapter? = null
    private var presenter: CommentListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate for the theme to apply to the window; notched
        // devices get Comment_Dialog, others the full-screen variant.
        if (RomNotchDetector.hasNotch(this)){
            setTheme(R.style.Comment_Dialog)
        } else {
            setTheme(R.style.Comment_Dialog_FullScreen)
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_community_comment_list)

        formSource = intent?.getStringExtra("form_source")
        // A missing extra yields 0, which hides the count label in initViews.
        commentCount = intent?.getIntExtra("extra_arg1", 0) ?: 0
        content = intent?.getParcelableExtra("extra_data")

        // Without content there is no resourceId to load, so the activity closes before any
        // presenter or view setup runs.
        if (content == null) {
            finish()
            return
        }
        // Attached before initViews and initData, so the adapter callbacks and the first load find
        // a non-null presenter.
        presenter = CommunityCommentPresenter().also {
            attachPresenter(it)
        }

        initViews()
        initData()
    }

    private fun initData() {
        // the first page of comments is requested only once
        if (!commentsInitialized) {
            presenter?.load(content?.resourceId ?: "")
            commentsInitialized = true
        }
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // comment events.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    override fun onAttach() {
        // Shows the loading layout while the presenter is attached and working.
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun onDetach() {
        // Stops the pull-to-refresh spinner and returns the state layout to showing data.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    /**
     * Acts as the empty-list state: it hides the list and the count label and shows the empty
     * layout without retry; refreshUI calls it for an empty list.
     */
    override fun hideLoading() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isVisible = false
        findViewById<TextView>(R.id.tv_comment_num)?.isVisible = false
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    /**
     * The message is not shown; the list is hidden and the NO_NET layout appears, whose reload
     * listener is this activity.
     */
    override fun showMessage(message: String) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isVisible = false
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun onRefreshComplete(success: Boolean?, message: String?) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        // A non-blank message wins over success and gives the network toast; otherwise success ==
        // false gives the no-data toast, and true or null scrolls to the top, e.g. success = null
        // with message = null scrolls.
        if (!message.isNullOrBlank()) {
            ToastUtils2.show(this, getString(R.string.login_network_failed))
        } else if (success == false) {
            ToastUtils2.show(this, getString(R.string.community_no_data))
        } else {
            findViewById<RecyclerView>(R.id.rv_comment_list)?.scrollToPosition(0)
        }
    }

    override fun onLoadMoreComplete(success: Boolean?, message: String?) {
        // Maps the result to the adapter footer: null means a network error, after which
        // retryAction can load again; true is COMPLETE; false is NO_DATA.
        when (success) {
            null -> {
                adapter?.state = LoadState.NET_ERROR
                if (!message.isNullOrBlank()) {
                    ToastUtils2.show(this, getString(R.string.login_network_failed))
                }
            }
            true -> {
                adapter?.state = LoadState.COMPLETE
            }
            false -> {
                adapter?.state = LoadState.NO_DATA
            }
        }
    }

    /**
     * Chooses the empty or data layout from contentList, hands the list and isInit to the adapter,
     * and updates the label from totalCount.
     */
    override fun refreshUI(contentList: List<CommunityCommentListBean>, totalCount: Int, isInit: Boolean, scrollTop: Boolean) {
        if (contentList.isEmpty()) {
            hideLoading()
        } else {
            findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isVisible = true
        }
        adapter?.replaceItems(contentList, isInit)
        // A totalCount of 12 shows "12 " followed by the comments string; zero or less hides the
        // label even if the list has items.
        if (totalCount > 0) {
            findViewById<TextView>(R.id.tv_comment_num)?.let {
                it.visibility = View.VISIBLE
                it.text = "$totalCount ${getString(R.string.comments)}"
            }
        } else {
            findViewById<TextView>(R.id.tv_comment_num)?.isVisible = false
        }

        if (scrollTop) {
            findViewById<RecyclerView>(R.id.rv_comment_list)?.scrollToPosition(0)
        }
    }

    /**
     * Each call makes a new dialog and overwrites loadingDialog, so tips go only to the newest
     * one.
     */
    override fun showDeleteLoading() {
        DeleteCommentLoadingDialog().apply {
            show(this@CommunityCommentListActivity)
            loadingDialog = this
        }
    }

    override fun showTipFromResource(@StringRes resid: Int) {
        loadingDialog?.showTipFromResource(resid)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the close uses no enter animation and slides out to the bottom; the
        // close icon and the top view both come here.
        overridePendingTransition(0, R.anim.slide_out_to_bottom)
    }

    private fun initViews() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.let {
            it.setColorSchemeColors(ContextCompat.getColor(it.context, R.color.colorPrimary))
            // Pull-to-refresh asks the presenter to refresh; it answers through onRefreshComplete
            // and refreshUI.
            it.setOnRefreshListener {
                presenter?.refresh(content?.resourceId ?: "")
            }
        }
        adapter = CommunityCommentAdapter().apply {
            // Load-more and retry make the same presenter call, so a retry after NET_ERROR repeats
            // the load-more request.
            this.loadMoreAction = {
                presenter?.loadMore(content?.resourceId ?: "")
            }
            this.retryAction = {
                presenter?.loadMore(content?.resourceId ?: "")
            }
            this.commentClickListener = { comment ->
                openReplyDialog(comment)
            }
            // The listener returns confirmDelete's Boolean, which is true only when the delete
            // dialog was shown.
            this.commentLongClickListener = { comment ->
                confirmDelete(comment)
            }
            // isNotFastClick filters rapid repeat taps; a null user opens nothing.
            this.userClickListener = { user ->
                if (ClickUtils.isNotFastClick()) {
                    if (user != null) {
                        CommunityUserCenterLauncher.launch(this@CommunityCommentListActivity, user)
                    }
                }
            }
            this.replyCountClickListener = { id ->
                if (ClickUtils.isNotFastClick()) {
                    presenter?.openReplyList(id, content, formSource)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_comment_list)?.adapter = adapter

        // Lets the state layout's reload action call onReloadOnclick.
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setReloadOnclickListener(this)

        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_input_tip)?.setOnClickListener {
            openReplyDialog()
        }
        // Shows the current user's avatar from getUserAvatarUrl, with the placeholder drawable
        // passed for both fallback images.
        findViewById<CircleImageView>(R.id.iv_user_head_image)?.let {
            it.loadImageOrResource(
                getUserAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL
            )
        }
        // Tapping the area above the sheet also closes it, like the close icon.
        findViewById<View>(R.id.view_top)?.setOnClickListener {
            onBackPressed()
        }
        // Uses the intent count until the first refreshUI replaces it.
        if (commentCount > 0) {
            findViewById<TextView>(R.id.tv_comment_num)?.let {
                it.visibility = View.VISIBLE
                it.text = "$commentCount ${getString(R.string.comments)}"
            }
        } else {
            findViewById<TextView>(R.id.tv_comment_num)?.isVisible = false
        }
    }

    private fun openReplyDialog(comment: CommunityComment? = null) {
        // A logged-out user gets the login dialog instead, and nothing is tracked or opened.
        if (!AccountManager2.isLoggedIn()) {
            LoginDialogActivity.startWithType(this, 20001, formSource, "comment")
            return
        }
        // The event text tells a reply to an existing comment apart from a new top-level comment.
        StatisticsEvents.trackCategorizedResult(
            "detail_content",
            category = "comment_detail_page",
            id = content?.recommendId,
            style = content?.recommendStrategy,
            type = PublishManager.getContentTypeLabel(content),
            text = if (comment != null) "reply_comment" else "comment",
        )
        CommentInputDialog().apply {
            // The target comment, or null for a new comment, goes in under extra_arg1; the onSend
            // parameter named content shadows the activity field, hence the explicit this@
            // qualifiers.
            arguments = bundleOf("extra_arg1" to comment)
            onSend = { replyComment, content ->
                this@CommunityCommentListActivity.content?.let {
                    // If the activity's content is null, the send is dropped.
                    this@CommunityCommentListActivity.presenter?.replyToComment(it, content, replyComment)
                }
            }
        }.showIn(this)
    }

    private fun confirmDelete(comment: CommunityComment): Boolean {
        // Only comments whose startUserInfo is the current user get the delete dialog; a null
        // startUserInfo returns false.
        if (comment.startUserInfo?.isCurrentUser() == true) {
            DeleteCommentDialog().apply {
                deleteCallback = {
                    presenter?.deleteComment(comment)
                }
            }.showInActivity(this)
            return true
        }

        return false
    }

    override fun onReloadOnclick() {
        // Reload always repeats the first-page load, regardless of commentsInitialized.
        presenter?.load(content?.resourceId ?: "")
    }

    private fun getUserAvatarUrl(): String? {
        // The cached community profile wins; the account avatar is used only when that is blank,
        // and a blank result becomes null, e.g. a blank cached URL plus an account URL returns the
        // account URL.
        var url = CommunityApi.getCachedMineInfo()?.getAvatarUrl()
        if (url.isNullOrBlank()) {
            url = AccountManager2.getUserInfo()?.avatarUrl
        }
        if (url.isNullOrBlank()) {
            return null
        }

        return url
    }

    /**
     * Runs on the main thread; for code 24 with a CommunityComment payload, the comment is removed
     * only if its belongResourceId matches this content's resourceId, so comments of other content
     * leave this list alone.
     */
    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        when {
            event != null && event.code == 24 -> {
                (event.data as? CommunityComment?)?.let { comment ->
                    if (content?.resourceId == comment.belongResourceId) {
                        presenter?.removeComment(comment)
                    }
                }
            }
        }
    }
}
