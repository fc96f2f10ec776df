/*
 * Shows one parent comment and the thread of replies under it. The parent comment, the content it
 * belongs to and a source tag are read from the Intent, the parent is drawn at the top, and the
 * replies are listed in a RecyclerView. A CommunityCommentPresenter2 does the loading, paging,
 * replying and deleting, and calls back into refreshUI, onLoadMoreComplete and the show methods to
 * switch page states. The Intent values must be read before bindViews and loadReplies run, because
 * both take the resource id and parent id from them. An EventBus subscription, registered in
 * onCreate and dropped in onDestroy, removes comments deleted elsewhere for the same resource.
 */
package com.belsaren.quanodor.free.community.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityComment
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
import quanodor.CommentOperations
import quanodor.CommentView
import quanodor.CommunityApi
import quanodor.CommunityCommentPresenter2
import quanodor.CommunityReplyAdapter
import quanodor.formatRelativeTime
import quanodor.DeleteCommentDialog
import quanodor.DeleteCommentLoadingDialog
import quanodor.ListUtils
import quanodor.PublishManager
import quanodor.StringUtils2

/**
 * 回复列表页（二级评论）
 */
class CommunityReplyListActivity : BaseActivity(), EventBusUtils.Registrable, ExceptionLayout.ReloadOnclickListener, CommentView  {

    private var replyAdapter: CommunityReplyAdapter? = null
    private var loadingDialog: DeleteCommentLoadingDialog? = null
    private var presenter: CommentOperations? = null
    /**
     * Parent comment whose replies are listed. Its replyCount is overwritten by refreshUI and
     * showEmpty so the title follows the server's count.
     */
    private var replyComment: CommunityComment? = null
    private var content: CommunityContent? = null
    /**
     * Source tag forwarded to the login dialog and to the statistics event when replying.
     */
    private var formSource: String? = null

    override fun getLayoutId(): Int = R.layout.activity_community_reply_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从 Intent 获取父评论数据
        intent?.let {
            replyComment = it.getParcelableExtra("extra_data")
            formSource = it.getStringExtra("form_source")
            content = it.getParcelableExtra("extra_arg1")
        }
        // The presenter must be attached and stored before loadReplies runs. The call goes through
        // presenter?. so with a null presenter it would do nothing, without any error.
        val commentPresenter = CommunityCommentPresenter2()
        attachPresenter(commentPresenter)
        presenter = commentPresenter
        bindViews()
        loadReplies()
        EventBusUtils.register(this)
    }

    /**
     * 绑定视图和设置点击事件
     */
    private fun bindViews() {
        // 初始化 title bar
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.apply {
            // With replyCount 3 the title becomes "3 " followed by the reply string. When there is
            // no parent comment, setTitle gets null.
            setTitle(replyComment?.let { "${it.replyCount} ${this@CommunityReplyListActivity.getString(R.string.reply)}" })
            setBackClickListener { onBackPressed() }
        }

        // 初始化头像和用户名
        findViewById<CircleImageView>(R.id.iv_user_head_image_main)?.apply {
            GlideImageLoader.loadImageOrResource(
                this,
                replyComment?.startUserInfo?.getAvatarUrl(),
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL
            )
            // 点击头像跳转用户中心
            setOnClickListener { openUserProfile(replyComment?.startUserInfo) }
        }
        findViewById<TextView>(R.id.tv_user_name_main)?.apply {
            text = replyComment?.startUserInfo?.getUserName()
            // 点击用户名跳转用户中心
            setOnClickListener { openUserProfile(replyComment?.startUserInfo) }
        }

        // Local helper for the parent's text views. A tap replies to the parent. A long press
        // returns true only when the delete dialog was actually shown, so a null parent or another
        // user's comment leaves the long press unconsumed.
        fun safeSetText(text: String, textView: TextView?) {
            textView?.text = text
            textView?.setOnClickListener {
                replyToComment(replyComment)
            }
            textView?.setOnLongClickListener {
                replyComment?.let { confirmDelete(it) } == true
            }
        }

        // 根据评论状态显示不同内容
        if (replyComment?.status == 0) {
            // 违规评论，显示违规提示
            findViewById<TextView>(R.id.tv_comment_illegal_tip_main)?.apply {
                visibility = View.VISIBLE
                safeSetText(resources.getString(R.string.illegal_comment_tip), this)
            }
            findViewById<TextView>(R.id.tv_comment_content_main)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_comment_time_main)?.visibility = View.GONE
        } else {
            // 正常评论，显示内容
            findViewById<TextView>(R.id.tv_comment_content_main)?.apply {
                visibility = View.VISIBLE
                safeSetText(replyComment?.content ?: "", this)
            }
            findViewById<TextView>(R.id.tv_comment_time_main)?.apply {
                visibility = View.VISIBLE
                // If commentTime is missing, the current time is used, so the relative time is
                // measured from now.
                text = formatRelativeTime(replyComment?.commentTime ?: System.currentTimeMillis())
            }
        }

        // 初始化输入区域头像
        findViewById<CircleImageView>(R.id.iv_user_head_image_input)?.apply {
            val userAvatar = getUserAvatarUrl()
            GlideImageLoader.loadImageOrResource(
                this,
                userAvatar,
                R.drawable.profile_photo_place_holder,
                R.drawable.profile_photo_place_holder,
                DiskCacheStrategy.ALL
            )
        }

        // 输入框提示文案
        findViewById<TextView>(R.id.tv_input_tip)?.apply {
            text = "${this@CommunityReplyListActivity.getString(R.string.reply)} ${replyComment?.startUserInfo?.getUserName()}"
            setOnClickListener { replyToComment(replyComment) }
        }

        // 初始化 RecyclerView
        replyAdapter = CommunityReplyAdapter().apply {
            // Paging and retry both call the same presenter method with the resource id and parent
            // id. A missing id is sent as an empty string.
            loadMoreAction = { presenter?.loadMoreComments(content?.resourceId ?: "", replyComment?.id ?: "") }
            retryAction = { presenter?.loadMoreComments(content?.resourceId ?: "", replyComment?.id ?: "") }
            setOnCommentClick { replyToComment(it) }
            setOnCommentLongClick { confirmDelete(it) }
            setOnUserClick { userInfo ->
                if (ClickUtils.isClickAllowed()) {
                    openUserProfile(userInfo)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_reply_list)?.apply {
            adapter = replyAdapter
        }
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setReloadOnclickListener(this)
    }

    /**
     * A null hasMore signals a failed page. The footer goes to NET_ERROR, and a toast appears only
     * when msg is not blank; the toast shows a fixed string resource, not msg. true sets COMPLETE
     * and false sets NO_DATA.
     */
    override fun onLoadMoreComplete(hasMore: Boolean?, msg: String?) {
        when {
            hasMore == null -> {
                replyAdapter?.state = LoadState.NET_ERROR
                msg?.takeUnless { StringUtils2.isBlank(it) }?.let {
                    ToastUtils2.show(this, getString(R.string.login_network_failed))
                }
            }
            hasMore == true -> replyAdapter?.state = LoadState.COMPLETE
            hasMore == false -> replyAdapter?.state = LoadState.NO_DATA
        }
    }

    /**
     * Always switches to the data state first. A replyCount of zero or less then overrides that
     * with the empty state through showEmpty.
     */
    override fun refreshUI(replyList: List<CommunityComment>, replyCount: Int, addRefreshData: Boolean, isInitDataLoad: Boolean) {
        showData()
        // 更新列表数据和回复总数
        replyAdapter?.replaceItems(replyList, addRefreshData)
        // The parent's count is taken from the server result, not from the list size, and the
        // title is rebuilt from it.
        replyComment?.replyCount = replyCount
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.apply {
            setTitle(replyComment?.let { "${it.replyCount} ${this@CommunityReplyListActivity.getString(R.string.reply)}" })
        }
        if (replyCount <= 0) {
            showEmpty()
        }
        // 滚动列表
        if (isInitDataLoad) {
            // On the first load the list scrolls to position replyList.size. For example, with 10
            // replies it scrolls to position 10.
            findViewById<RecyclerView>(R.id.rv_reply_list)?.scrollToPosition(replyList.size)
        }
    }

    /**
     * Waits 1500 ms so the loading dialog's tip stays readable, then dismisses it and leaves the
     * page. The delay is posted on the RecyclerView, so nothing is scheduled if that view is not
     * found.
     */
    override fun finishPage() {
        findViewById<RecyclerView>(R.id.rv_reply_list)?.postDelayed({
            loadingDialog?.dismissNow()
            onBackPressed()
        }, 1500)
    }

    override fun showProgressDialog() {
        // Each call creates a new dialog and replaces the stored reference; only the latest one
        // gets tips and the delayed dismiss.
        loadingDialog = DeleteCommentLoadingDialog().apply { show(this@CommunityReplyListActivity) }
    }

    override fun showTipFromResource(tipRes: Int) {
        loadingDialog?.showTipFromResource(tipRes)
    }

    override fun showPageLoading() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showData() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showEmpty() {
        // Besides showing the empty layout, this zeroes the parent's count and sets the title to
        // "0" plus the reply string.
        replyComment?.replyCount = 0
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.setTitle("0 ${this.getString(R.string.reply)}")
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showNoNet(errorCode: String) {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun onReloadOnclick() {
        loadReplies()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Used for the first load and for reload after an error; both ids fall back to empty strings.
     */
    private fun loadReplies() = presenter?.loadComments(content?.resourceId ?: "", replyComment?.id ?: "")

    /**
     * Prefers the cached community profile's avatar, then the account's avatar. Empty or blank
     * URLs are skipped, and null is returned when neither source has one, which leaves the
     * placeholder.
     */
    private fun getUserAvatarUrl(): String? {
        val cachedInfo = CommunityApi.getCachedMineInfo()
        cachedInfo?.getAvatarUrl()?.takeUnless { it.isNullOrEmpty() || StringUtils2.isBlank(it) }
            ?.let { return it }
        return AccountManager2.getUserInfo()?.avatarUrl?.takeUnless { it.isNullOrEmpty() || StringUtils2.isBlank(it) }
    }

    private fun openUserProfile(userInfo: CommunityUserInfo?) =
        userInfo?.let{ CommunityUserCenterLauncher.launch(this@CommunityReplyListActivity, it) }

    private fun replyToComment(replyComment: CommunityComment?) {
        // A logged-out user gets the login dialog (type 20001) and nothing more: no statistics
        // event and no input dialog.
        if (!AccountManager2.isLoggedIn()) {
            LoginDialogActivity.startWithType(this@CommunityReplyListActivity, 20001, formSource, "comment")
            return
        }

        val recommendId = content?.recommendId
        val recommendStrategy = content?.recommendStrategy
        val contentTypeLabel = PublishManager.getContentTypeLabel(content)
        StatisticsEvents.trackCategorizedResult(
            "detail_content",
            category = "reply_comment_detail_page",
            id = recommendId,
            fromSource = formSource,
            style = recommendStrategy,
            type = contentTypeLabel,
            text = "reply_comment"
        )

        // The tapped comment goes to the input dialog as the reply target. On send, the reply is
        // filed under the parent thread's id with the tapped comment as target. Nothing is sent
        // when the target or the content is null.
        CommentInputDialog().apply {
            arguments = bundleOf("extra_arg1" to replyComment)
            onSend = { comment, text ->
                comment?.let {target ->
                    content?.let {content ->
                        presenter?.replyComment(this@CommunityReplyListActivity.replyComment?.id ?: "" , text, target, content)
                    }
                }
            }
            showIn(this@CommunityReplyListActivity)
        }
    }

    /**
     * Returns true only when a dialog was shown, so callers can use the result as a consumed long
     * press. The deletion itself runs only when the dialog fires deleteCallback.
     */
    private fun confirmDelete(item: CommunityComment): Boolean {
        if (item.startUserInfo?.isCurrentUser() == true) {
            // Only the user's own comments can be deleted. The delete request runs from the
            // dialog's delete callback.
            DeleteCommentDialog()
                .apply { deleteCallback = { presenter?.deleteComment(item) } }
                .showInActivity(this@CommunityReplyListActivity)
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        // Only code 24 events carrying a CommunityComment are handled. A comment whose
        // belongResourceId differs from this page's resourceId is ignored. Matching comments are
        // removed through the presenter, which then updates the list.
        if (event?.code == 24) {
            val comment = event.data as? CommunityComment
            comment?.let {
                if (content?.resourceId != it.belongResourceId) {
                    return
                }
                presenter?.removeComment(it)
            }
        }
    }
}
