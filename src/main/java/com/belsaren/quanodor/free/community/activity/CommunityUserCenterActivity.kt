package com.belsaren.quanodor.free.community.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import com.fennomex.camera.base.LoadMoreAdapter
import com.fennomex.camera.base.LoadState
import defPackage.CommonTitleBar
import defPackage.ExceptionLayout
import defPackage.LoginDialogActivity
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.CommunityApi
import quanodor.CommunityPostViewHolder
import quanodor.ListRefreshView
import quanodor.ReportPopupWindow
import quanodor.UploadException
import quanodor.UserDetailPresenter
import quanodor.UserProfileViewHolder

/**
 * A community user's page (CommunityUserCenterLauncher hands the user as "extra_data"): the
 * profile with its follow button, the pinned posts, then the posts page by page, over
 * UserDetailPresenter. A post opens the post page; one's own post can be deleted (its "more"
 * button); the menu reports the user or unfollows.
 */
class CommunityUserCenterActivity : BaseActivity(), ListRefreshView, ExceptionLayout.ReloadOnclickListener {

    private val presenter = UserDetailPresenter()
    private val adapter = UserPageAdapter { deletePost(it) }
    private var more = false
    private var user: CommunityUserInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_community_user_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = intent?.getParcelableExtra("extra_data")
        attachPresenter(presenter)
        presenter.setUserInfo(user)
        findViewById<CommonTitleBar>(R.id.common_title_bar)?.apply {
            setBackClickListener { onBackPressed() }
            if (user?.isCurrentUser() != false) setMenuIconRes(null) else setMenuClickListener { showMoreMenu(it) }
        }
        // The presenter reads rows by position: only posts open, so header rows ignore the tap.
        adapter.onItemClickListener = { _, position -> presenter.openContent(position) }
        adapter.loadMoreAction = { presenter.loadMore() }
        adapter.retryAction = { presenter.loadMore() }
        findViewById<RecyclerView>(R.id.rv_user_content)?.adapter = adapter
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setReloadOnclickListener(this)
        presenter.load()
    }

    private fun showMoreMenu(anchor: View) {
        val shown = (adapter.getItem(0) as? CommunityUserInfo) ?: user ?: return
        val following = shown.getFollowState() == 1 || shown.getFollowState() == 3
        val pop = if (following) ReportPopupWindow(this, 3, 0, 2) else ReportPopupWindow(this, 3, 0)
        pop.onSelected = {
            when (it) {
                0 -> if (AccountManager2.isLoggedIn()) {
                    CommunityReportActivity.launch(this, shown.getUserId(), "user_page", 1)
                } else {
                    LoginDialogActivity.startWithType(this, 20001, "user_page", "report")
                }
                2 -> presenter.unfollowUser()
            }
        }
        pop.showAtAnchor(anchor)
    }

    private fun deletePost(content: CommunityContent) {
        MainScope().launch {
            try {
                withContext(Dispatchers.IO) { CommunityApi.removeContent(content.resourceId.orEmpty()) }
                ToastUtils2.showToast(this@CommunityUserCenterActivity, R.string.square_user_delete_ret_tip_succeed)
                presenter.refresh()
            } catch (e: UploadException) {
                ToastUtils2.showToast(this@CommunityUserCenterActivity, R.string.square_user_delete_ret_tip_failed)
            }
        }
    }

    override fun showLoading() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun stopLoading() {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showError(message: String) {
        findViewById<ExceptionLayout>(R.id.page_load_state_view)?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun isViewActive(): Boolean = !isFinishing && !isDestroyed

    override fun setData(data: List<Any>, hasMore: Boolean) {
        adapter.replaceItems(data, hasMore)
    }

    override fun onRefreshComplete(success: Boolean?, msg: String?) {
    }

    override fun onLoadMoreComplete(success: Boolean?, msg: String?) {
        more = success == true
        adapter.state = when (success) {
            null -> LoadState.NET_ERROR
            true -> LoadState.COMPLETE
            false -> LoadState.NO_DATA
        }
    }

    override fun hasMore(): Boolean = more

    override fun onReloadOnclick() {
        presenter.load()
    }

    /** Rows: the user (profile), "title" (the pinned posts' heading), posts, 0 (the end of the pinned posts). */
    private class UserPageAdapter(private val onDelete: (CommunityContent) -> Unit) : LoadMoreAdapter<Any>() {

        override fun getItemViewType(position: Int): Int {
            return when (getItem(position)) {
                is CommunityUserInfo -> 1
                is String -> 2
                is CommunityContent -> 3
                null -> super.getItemViewType(position)
                else -> 4
            }
        }

        override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val inflater = getLayoutInflater(parent.context)
            return when (viewType) {
                1 -> UserProfileViewHolder(inflater.inflate(R.layout.item_user_profile, parent, false), null)
                2 -> BaseViewHolder(inflater.inflate(R.layout.item_user_pinned_title, parent, false))
                3 -> CommunityPostViewHolder(inflater.inflate(R.layout.item_community_post, parent, false), onDelete, "user_page")
                else -> BaseViewHolder(View(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (8 * resources.displayMetrics.density).toInt())
                })
            }
        }

        override fun bindItemView(holder: BaseViewHolder, position: Int) {
            when (val item = getItem(position)) {
                is CommunityUserInfo -> (holder as? UserProfileViewHolder)?.bind(item)
                is CommunityContent -> (holder as? CommunityPostViewHolder)?.bind(item, (getItem(position - 1) as? CommunityContent)?.publishTime)
                is String -> (holder.itemView as? TextView)?.setText(R.string.community_pinned_posts)
            }
        }
    }
}
