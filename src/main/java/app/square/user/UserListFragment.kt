/*
 * Shows a paged, pull-to-refresh list of users of one kind, chosen by a dataType argument and
 * loaded through a presenter that reports back through the view callbacks. Arguments are read in
 * onViewCreated before views are wired, and every request sends the same userId, dataType,
 * artifactId and materialId. Refresh, load-more and retry all call getUserListByType and differ
 * only in the page flag. The results move the adapter's LoadState and swap the refresh layout
 * against the load-state view. Totals go to a hosting UserContainerActivity, and bus events and
 * one activity result update or reset the list.
 */
package app.square.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.android.synthetic.main.square_user_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.PresenterFragment
import quanodor.UserListAdapter
import quanodor.UserWorksPresenter
import defPackage.ExceptionLayout
import defPackage.UserContainerActivity
import defPackage.UserFollowView2

class UserListFragment : PresenterFragment(), EventBusUtils.Registrable,
    ExceptionLayout.ReloadOnclickListener, UserFollowView2 {

    /**
     * These defaults hold until readArguments runs. An id of -1 means not set, which matches the
     * factory leaving such ids out.
     */
    private var dataType = -1
    private var userId = ""
    private var artifactId = -1L
    private var materialId = -1L
    /**
     * Both are set in onCreate or setupViews. requestUsers and onActivityResult check
     * isInitialized because they can run before that.
     */
    private lateinit var mAdapter: UserListAdapter
    private lateinit var userPresenter: UserWorksPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtils.register(this)
        userPresenter = UserWorksPresenter().also {
            attachPresenter(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.square_user_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupViews()
    }

    override fun showRequestError() {
        srf_user_container.visibility = View.GONE
        page_load_state_view.visibility = View.VISIBLE
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showRefreshError() {
        srf_user_container.visibility = View.GONE
        page_load_state_view.visibility = View.VISIBLE
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun beginLoading() {
        srf_user_container.visibility = View.GONE
        page_load_state_view.visibility = View.VISIBLE
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun loadSucceeded() {
        srf_user_container.visibility = View.VISIBLE
        page_load_state_view.setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun onLoadMoreComplete(isMore: Boolean?, msg: String?) {
        // Results that arrive while isActive() is false are dropped.
        if (!isActive()) return
        // A null isMore marks a failed page. With a message, the footer goes to NET_ERROR and the
        // message is toasted. With a null or blank message, the state is left as it was. true
        // gives COMPLETE and false gives NO_DATA.
        if (isMore == null) {
            if (!msg.isNullOrBlank()) {
                mAdapter.state = LoadState.NET_ERROR
                ToastUtils2.show(requireContext(), msg)
            }
        } else if (isMore) {
            mAdapter.state = LoadState.COMPLETE
        } else {
            mAdapter.state = LoadState.NO_DATA
        }
    }

    override fun onRefreshComplete(isNew: Boolean?, msg: String?) {
        if (!isActive()) return
        // The spinner stops and the list jumps to the top before the outcome is checked.
        srf_user_container.isRefreshing = false
        rv_user_container.scrollToPosition(0)
        // Any non-blank msg counts as failure. An isNew of null or true with no message only
        // leaves the new data as shown.
        if (!msg.isNullOrBlank()) {
            ToastUtils2.show(requireContext(), getString(R.string.login_network_failed))
        } else if (isNew == false) {
            ToastUtils2.show(requireContext(), getString(R.string.community_no_data))
            mAdapter.setData(emptyList())
            showRefreshError()
            notifyTabSelected(0)
        }
    }

    override fun showUsers(user: MutableList<UserInfo>, total: Int) {
        if (!isActive()) return
        // The host's count is updated before the users are shown.
        notifyTabSelected(total)
        srf_user_container.visibility = View.VISIBLE
        mAdapter.setData(user)
    }

    private fun readArguments() {
        arguments?.let {
            dataType = it.getInt("dataType")
            userId = it.getString("userId").orEmpty()
            // A missing id key reads back as -1. A missing dataType reads as 0, which getListType
            // maps to null.
            artifactId = it.getLong("artifactId", -1)
            materialId = it.getLong("materialId", -1)
        }
    }

    private fun setupViews() {
        srf_user_container.apply {
            setColorSchemeColors(resources.getColor(R.color.colorPrimary))
            setOnRefreshListener {
                // A pull-to-refresh drops a pending LOADING footer to NONE and then requests the
                // first page with the page flag false.
                if (mAdapter.state == LoadState.LOADING) {
                    mAdapter.state = LoadState.NONE
                }
                userPresenter.getUserListByType(userId, dataType, false, artifactId, materialId)
            }
        }
        rv_user_container.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = UserListAdapter()
        // Both scrolling to the end and the retry footer request the next page with the page flag
        // true.
        mAdapter.loadMoreAction = { loadMore() }
        mAdapter.retryAction = { loadMore() }
        mAdapter.itemClickListener = { user ->
            activity?.let {
                // The profile is opened with the list label from getListType, which may be null.
                SquareManager.getNavigator().openUserProfile(it, user.userSupa, getListType())
            }
        }
        rv_user_container.adapter = mAdapter
        page_load_state_view.setReloadOnclickListener(this)
    }

    private fun loadMore() {
        userPresenter.getUserListByType(userId, dataType, true, artifactId, materialId)
    }

    private fun notifyTabSelected(total: Int) {
        activity?.let {
            // Only a UserContainerActivity host receives the count. Other hosts are ignored.
            if (it is UserContainerActivity) {
                it.updateCount(dataType, total)
            }
        }
    }

    // Event code 12 carries an updated user
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventBusUtils.EventMessage<*>?) {
        when (event?.code) {
            12 -> {
                val data = event.data
                if (data is UserInfo) {
                    mAdapter.updateFollowState(data)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request and result pair, the presenter's users, the adapter's rows and its
        // state are all cleared, and then the first page is requested again. Nothing happens if
        // either field is not yet set.
        if (requestCode == 20001 && resultCode == 1001) {
            // Reload the list from scratch
            if (::userPresenter.isInitialized && ::mAdapter.isInitialized) {
                userPresenter.clearUsers()
                mAdapter.setData(emptyList())
                mAdapter.state = LoadState.NONE
                requestUsers()
            }
        }
    }

    fun requestUsers() {
        if (::userPresenter.isInitialized) {
            // Named arguments are used because the page flag is left to its default, so the
            // positional order no longer matches.
            userPresenter.getUserListByType(userId, dataType, materialId = materialId, artifactId = artifactId)
        }
    }

    override fun onReloadOnclick() {
        requestUsers()
    }

    private fun getListType(): String? {
        // Values 1, 2 and 3 map to labels. Any other value, including the -1 default, gives null.
        return when (dataType) {
            1 -> "follower_list"
            2 -> "following_list"
            3 -> "like_list"
            else -> null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }
}
