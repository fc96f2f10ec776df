/*
 * Base list page that shows items in a two-column vertical staggered grid, with a state view for
 * loading, empty, error and no-network, and paged loading as the user scrolls. Subclasses supply
 * refresh, loadMore, the adapter and extra view setup; the base class wires these to the
 * RecyclerView, FetchMoreController and two result listeners. Loading is lazy: loadData does
 * nothing until the view exists and, when asked for displayed-only loading, until the user-visible
 * hint is true. refreshCallback replaces the list and enables load-more, and loadMoreCallback
 * hands over the next page. Both callbacks ignore results once the activity is finishing or
 * destroyed.
 */
package quanodor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belsaren.quanodor.ugc.bean.SquareError
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.ClickUtils
import defPackage.ExceptionLayout
import defPackage.LoadMoreView

abstract class BaseListFragment<Bean, IPresent : TagMarker> : Fragment(),
    FetchMoreController.Callback {
    interface DataObserver {
        fun onDataLoaded()
    }
    protected lateinit var refreshLayout: SwipeRefreshLayout
    protected lateinit var loadMoreView: LoadMoreView
    protected lateinit var listRootLayout: ViewGroup
    protected lateinit var pageLoadStateView: ExceptionLayout
    protected lateinit var adapter: BeanAdapter<Bean>
    protected lateinit var fetchMoreController: FetchMoreController

    /**
     * Set by refresh errors, by onEmpty and by non-empty items, but not by an empty item list, so
     * in that case the next visibility change tries again; it is cleared in onDestroyView.
     */
    private var dataLoaded = false
    private var userVisible = false
    private var viewCreated = false

    var presenter: IPresent? = null
    var observer: DataObserver? = null

    /**
     * When true, onViewCreated loads at once even if the page is not visible to the user.
     */
    protected var forceRefresh = false
    /**
     * Stays false until a refresh delivers items, and is cleared again when a load-more returns
     * empty.
     */
    protected var canLoadMore = false
    /**
     * When true, noRecordView is shown for an empty result and hidden for any other result.
     */
    protected var emptyState = false

    private var noRecordView: View? = null

    abstract fun loadMore(callback: DataCallback.ResultListener<Bean>)
    abstract fun refresh(callback: DataCallback.ResultListener<Bean>)
    abstract fun createAdapter(): BeanAdapter<Bean>
    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ugc_content_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        listRootLayout = view.findViewById(R.id.list_root_layout)
        noRecordView = view.findViewById(R.id.layout_no_record)
        pageLoadStateView = view.findViewById(R.id.page_load_state_view)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refresh_layout)

        val spacing = ScreenUtils.dp2px(context, 2f)
        mRecyclerView.addItemDecoration(GridSpacingDecoration2(spacing))
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView.layoutManager = staggeredGridLayoutManager
        mRecyclerView.isFocusable = false
        adapter = createAdapter()
        mRecyclerView.adapter = adapter

        // The reload button is throttled by ClickUtils and loads even when the page is not marked
        // visible.
        pageLoadStateView.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                if (!ClickUtils.isClickAllowed()) {
                    return
                }
                loadData(false)
            }
        })

        initView()
        pageLoadStateView.visibility = View.GONE
        refreshLayout.isRefreshing = false
        // The swipe-to-refresh gesture is turned off, and the layout is only used as a container.
        refreshLayout.isEnabled = false

        // Load-more stays off until the first refresh succeeds, so scrolling cannot call loadMore
        // on an empty list.
        canLoadMore = false
        loadMoreView = LoadMoreView(context)
        // isFullSpan makes the footer span both grid columns instead of sitting in one.
        loadMoreView.layoutParams = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isFullSpan = true
        }
        fetchMoreController = FetchMoreController(mRecyclerView, this).apply {
            setMode(1)
        }
        // Set before loadData, which returns early until this flag is true, because the lateinit
        // views are unset before this point.
        viewCreated = true
        loadData(!forceRefresh)
    }

    /**
     * The footer is added before loadMore is requested, and it is removed only when the controller
     * reports state 1.
     */
    override fun onLoadMore(helper: FetchMoreController) {
        adapter.addFooterView(loadMoreView)
        adapter.notifyDataSetChanged()
        loadMore(loadMoreCallback)
    }

    override fun isLoadMoreEnabled(helper: FetchMoreController): Boolean {
        return canLoadMore
    }

    override fun onLoadStateChanged(helper: FetchMoreController, state: Int) {
        if (state == 1) {
            adapter.removeFooterView()
        }
    }

    private val refreshCallback = object : DataCallback.ResultListener<Bean> {
        override fun onItems(artifacts: MutableList<Bean>) {
            // The activity check stops UI updates after the screen is leaving; the empty-list
            // branch shows EMPTY_NO_TRY but keeps canLoadMore and dataLoaded unchanged.
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                if (emptyState) noRecordView?.visibility = View.GONE
                if(ListUtils.isEmpty(artifacts)){
                    pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
                    return
                }
                // The controller is reset before load-more is enabled, so the new list can page
                // from its start.
                fetchMoreController.reset()
                canLoadMore = true
                pageLoadStateView.visibility = View.GONE
                dataLoaded = true
                pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.DATA)
                adapter.setData(artifacts)
                observer?.onDataLoaded()
            }
        }

        override fun onError(error: SquareError) {
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                if (emptyState) noRecordView?.visibility = View.GONE
                fetchMoreController.reset()
                // If items are already on screen, they stay shown; otherwise network and HTTP
                // errors show NO_NET, and any other code shows ERROR.
                if (adapter.itemCount > 0) {
                    pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.DATA)
                } else {
                    if (error.getErrCode() == ApiCallback.ERROR_NETWORK || error.getErrCode() == ApiCallback.ERROR_HTTP)
                        pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
                    else
                        pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.ERROR)
                    pageLoadStateView.visibility = View.VISIBLE
                }
                // Marked as loaded even after an error, so visibility changes do not retry; only
                // the reload button or an explicit loadData call does.
                dataLoaded = true
            }
        }

        override fun onEmpty() {
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
                if (emptyState) noRecordView?.visibility = View.VISIBLE
                dataLoaded = true
                observer?.onDataLoaded()
            }
        }
    }

    private val loadMoreCallback: DataCallback.ResultListener<Bean> = object : DataCallback.ResultListener<Bean> {
        override fun onItems(artifacts: MutableList<Bean>) {
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                // The page goes to the adapter's setItems, and the reset lets the controller ask
                // for the next page.
                adapter.setItems(artifacts)
                fetchMoreController.reset()
            }
        }

        override fun onError(error: SquareError) {
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                fetchMoreController.reset()
            }
        }

        override fun onEmpty() {
            if (activity.let { it != null && !it.isFinishing && !it.isDestroyed }) {
                // An empty page ends paging until the next successful refresh turns canLoadMore
                // back on.
                canLoadMore = false
                fetchMoreController.reset()
            }
        }
    }

    /**
     * With displayedOnly true, loading needs the page to be visible to the user; with false, it
     * only needs the view to exist, and it always shows LOADING before calling refresh.
     */
    fun loadData(displayedOnly: Boolean) {
        if (viewCreated && (userVisible || !displayedOnly)) {
            pageLoadStateView.setLayoutState(ExceptionLayout.LayoutState.LOADING)
            pageLoadStateView.visibility = View.VISIBLE
            refresh(refreshCallback)
        }
    }

    /**
     * This can run before onViewCreated; loadData is then a no-op, and onViewCreated starts the
     * load later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        if (!dataLoaded) {
            loadData(true)
        }
    }

    open fun onEvent(event: Int, `object`: Any?) {
        // This event reloads only while the page is visible to the user.
        if (event == 9101) {
            loadData(true)
        }
    }

    /** Drops what the page keeps besides its list (MaterialUgcFragment). */
    open fun clearCache() {}

    /**
     * Deleting the last item starts a full refresh whether or not the page is visible.
     */
    protected fun removeItem(id: Long) {
        adapter.deleteItem(id)
        if (adapter.itemCount < 1) {
            loadData(false)
        }
    }

    abstract class BeanAdapter<Bean> : BaseAdapter<Bean, UgcItemViewHolder>() {
        abstract fun deleteItem(id: Long)

        abstract fun updateItem(id: Long, isLike: Boolean)

        open fun onPathChanged(oldPath: String, newPath: String) {}

        open fun onUserInfoChanged(userInfo: UserInfo) {}

        abstract fun setItems(beans: List<Bean>)
    }

    /**
     * Clearing the flag makes a recreated view load again on its next visibility change.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.dataLoaded = false
    }
}
