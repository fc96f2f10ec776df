/*
 * Shows a pull-to-refresh, paged list of BaseMessage items and sends taps on them to other
 * screens. onCreate builds the views and the MessageAdapter first, then creates an
 * ArtifactListPresenter, attaches it and calls refresh(). The presenter answers through the
 * ArtifactListView callbacks, which switch the ExceptionLayout state, fill the adapter and set its
 * LoadState. Pull-to-refresh calls refresh(false), while the adapter's load-more and retry actions
 * call refresh(true). Each item listener first asks the presenter to mark an unread message read,
 * then opens its target, if it has one.
 */
package defPackage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belsaren.quanodor.free.square.bean.BaseMessage
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.ApiConfig
import quanodor.ArtifactListPresenter
import quanodor.MessageAdapter
import quanodor.WebLauncher

class MessageCenterActivity : BaseActivity(), ExceptionLayout.ReloadOnclickListener, ArtifactListView {
    /**
     * Null until the last step of onCreate; every use goes through ?. so reload, refresh and item
     * taps do nothing before then.
     */
    private var messageModel: ArtifactListPresenter? = null
    /**
     * Set at the end of initViews, before the presenter exists, so callbacks from the first
     * refresh already reach a list adapter.
     */
    private var adapter: MessageAdapter? = null

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the event is tracked again each time the user comes back to
        // this screen.
        StatisticsEvents.trackDeepEvent("message_center")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        val presenter = ArtifactListPresenter()
        attachPresenter(presenter)
        // initViews has already set adapter, so callbacks from this refresh can fill the list;
        // messageModel is assigned only afterwards.
        presenter.refresh()
        messageModel = presenter
    }

    override fun onReloadOnclick() {
        messageModel?.refresh()
    }

    override fun showEmptyState() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showLoading() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showContent() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    override fun showNoNetwork() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun showArtifacts(messageList: List<BaseMessage>) {
        adapter?.setData(messageList)
    }

    /**
     * success true sets COMPLETE and false sets NO_DATA; error is checked only when success is
     * null, e.g. (null, "timeout") sets NET_ERROR and toasts "timeout", while (null, null) or
     * (null, " ") changes nothing.
     */
    override fun onLoadMoreComplete(success: Boolean?, error: String?) {
        when {
            success == true -> adapter?.state = LoadState.COMPLETE
            success == false -> adapter?.state = LoadState.NO_DATA
            !error.isNullOrBlank() -> {
                adapter?.state = LoadState.NET_ERROR
                ToastUtils2.showToast(this, error)
            }
        }
    }

    /**
     * Always stops the spinner and jumps to the top. An error wins over success: (false, "x")
     * shows only the network-failed text, never the raw error; (false, null) shows the no-data
     * text; true, or null with no error, shows no toast.
     */
    override fun onRefreshComplete(success: Boolean?, error: String?) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
        findViewById<RecyclerView>(R.id.rv_message_list).scrollToPosition(0)
        if (!error.isNullOrBlank()) {
            ToastUtils2.showToast(this, getString(R.string.login_network_failed))
        } else if (success == false) {
            ToastUtils2.showToast(this, getString(R.string.community_no_data))
        }
    }

    private fun initViews() {
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener(View.OnClickListener { onBackPressed() })
        findViewById<CommonTitleBar>(R.id.title_bar).setMenuClickListener(View.OnClickListener {
            ActivityLauncher.start(this)
            StatisticsEvents.trackPositionChange("message_center", action = "settings")
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeColors(
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).getResources().getColor(R.color.colorPrimary))
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    // A LOADING state is reset to NONE before refresh(false), so the adapter is
                    // not left at LOADING during the pull refresh.
                    if (adapter?.state == LoadState.LOADING) adapter?.state = LoadState.NONE
                    messageModel?.refresh(false)
                })
        findViewById<RecyclerView>(R.id.rv_message_list).setLayoutManager(LinearLayoutManager(this))
        val messageAdapter = MessageAdapter()
        // Load-more and retry both pass true, unlike pull-to-refresh, which passes false.
        messageAdapter.loadMoreAction = { messageModel?.refresh(true) }
        messageAdapter.retryAction = { messageModel?.refresh(true) }
        // In these listeners, an unread message is first marked read, and the action still runs.
        messageAdapter.tagClickListener = { userSupaNo, id, isRead ->
            if (!isRead) markMessageRead(id)
            openTopic(userSupaNo)
        }
        messageAdapter.likeListener = { id, isRead ->
            if (!isRead) markMessageRead(id)
            openFeed()
        }
        // The first argument is what gets opened; messageId is used only to mark the message read.
        messageAdapter.avatarClickListener = { id, messageId, isRead ->
            if (!isRead) markMessageRead(messageId)
            openUserProfile(id)
        }
        messageAdapter.itemClickListener = { id, messageId, isRead ->
            if (!isRead) markMessageRead(messageId)
            openChat(id)
        }
        messageAdapter.followClickListener = { id, messageId, isRead ->
            if (!isRead) markMessageRead(messageId)
            openPostDetail(id)
        }
        // Despite the listener name, this opens tab 1 through TabNavigator.
        messageAdapter.followListener = { id, isRead ->
            if (!isRead) markMessageRead(id)
            openLogin()
        }
        // The verification page opens either way.
        messageAdapter.deleteListener = { messageId, isRead ->
            if (!isRead) markMessageRead(messageId)
            showVerifyDialog()
        }
        // Only marks the message read; nothing opens.
        messageAdapter.reportListener = { messageId, isRead ->
            if (!isRead) markMessageRead(messageId)
        }
        findViewById<RecyclerView>(R.id.rv_message_list).setAdapter(messageAdapter)
        adapter = messageAdapter
        // The activity itself takes the reload tap, which calls refresh() with no argument.
        findViewById<ExceptionLayout>(R.id.exception_layout).setReloadOnclickListener(this)
    }

    private fun showVerifyDialog() {
        WebLauncher.openLink(this, resources.getString(R.string.verification), ApiConfig.verificationUrl())
    }

    private fun openLogin() {
        TabNavigator.openTab(this, 1, "message_center")
    }

    private fun openUserProfile(userId: Long) {
        ArtifactNavigator.openArtifactById(this, userId, "message_center")
    }

    private fun openChat(userId: Long) {
        // The numeric id is passed as a string, with an empty last argument.
        SquareManager.getNavigator()?.openMaterialById(this, userId.toString(), "message_center", "")
    }

    private fun openPostDetail(postId: Long) {
        ArtifactReporter.openPostDetail(this, postId, -1, "message_center", "")
    }

    private fun openFeed() {
        SquareManager.getNavigator().openMyCenter(this, "message_center")
    }

    private fun openTopic(topicId: String) {
        SquareManager.getNavigator().openUserProfile(this, topicId, "message_center")
    }

    /**
     * Only forwards the id to the presenter; nothing in this activity changes the adapter's isRead
     * flags itself.
     */
    private fun markMessageRead(id: Long) {
        messageModel?.markMessageRead(id)
    }
}
