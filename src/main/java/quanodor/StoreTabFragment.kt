/*
 * Shows one store category as a four-column grid, lazily loaded, backed by a StickerAdapter. The
 * adapter must be handed in through bindAdapter before the view is created. onCreate reads the
 * category id, name and type from the arguments. The adapter's FragmentStateListener events are
 * turned into ExceptionLayout states. The last state is kept in loadState, so a view created later
 * still shows it. Reaching the bottom loads further pages through loadNextPage until
 * onLoadMoreComplete stops paging. Types 0 and 9 report which stickers are visible when scrolling
 * goes idle, when the tab becomes visible, after a load, and on drawer state changes. A resource
 * click is stored so that reportSelection can replay it to the adapter later.
 */
package quanodor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.fragment.LazyLoadFragment
import com.fennomex.camera.lite.store.fragment.reportMaterialDisplay
import com.fennomex.camera.lite.store.fragment.ResourceDisplayManager
import com.fennomex.camera.lite.utils.AppConfig
import defPackage.ExceptionLayout

class StoreTabFragment : LazyLoadFragment(), CutoutPageCallback {

    //tab对应的classifyId
    private var classifyId: Int = 0
    private var classifyName: String = ""
    private var adapter: StickerAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Stays null until refresh() sets it to true; it is only checked when a view is created.
     */
    private var needScrollToTop: Boolean? = null
    /**
     * Holds the ad-free status last seen, so onBecomeVisible can tell when it has switched on.
     */
    private var cachedFlag : Boolean = false  // 缓存免广告状态

    private var downloadListener: ResourceDisplayManager.DrawerStateChangeListener? = null

    private var tag: String? = null
    private var selectedItem: StickerInfo? = null
    private var selectionListener: ResourceSelectListener? = null
    private var tabType: Int = 4
    private var shouldRefresh = true
    private var loadState: ExceptionLayout.LayoutState = ExceptionLayout.LayoutState.LOADING

    /**
     * Both stay -1 until the first resource click stores its position and size.
     */
    private var page = -1
    private var pageSize = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cachedFlag = AdFreeChecker.isAdFree()
        classifyId = arguments?.getInt("classify_id") ?: 0
        classifyName = arguments?.getString("classify_name") ?: ""
        // 未识别的类型按 5 处理
        when (arguments?.getInt("classify_type") ?: 0) {
            0 -> tabType = 0
            1 -> tabType = 1
            2 -> tabType = 2
            3 -> tabType = 3
            4 -> tabType = 4
            6 -> tabType = 6
            9 -> tabType = 9
            10 -> tabType = 10
            else -> tabType = 5
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tab_layout_v2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A GridLayoutManager is a LinearLayoutManager, so reportExposure can call
        // findFirstVisibleItemPosition on this field.
        layoutManager = GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false)
        // Reapplies a state that setLoadState may have stored while there was no view to show it
        // on.
        setLoadState(loadState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        // Type 5 gets a dark background and every other type a light one. If bindAdapter has not
        // been called yet, adapter is null and the grid gets no adapter.
        if(tabType == 5){
            adapter?.setBackgroundColor("#FF222222")
        }else{
            adapter?.setBackgroundColor("#FFECECEC")
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(LoadMoreScrollListener())
        recyclerView.itemAnimator = null
        val exceptionLayout = requireView().findViewById<ExceptionLayout>(R.id.resource_exception_layout)
        exceptionLayout.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                refreshAdapter()
            }
        })
        // Acts only if refresh() ran while no view existed; otherwise needScrollToTop is not true
        // here.
        scrollToTopOnFirstLayout()
        // The null check stops a second drawer listener from being added; only exposure tabs
        // (types 0 and 9) register one at all.
        if (isExposureTab() && downloadListener == null) {
            downloadListener = object : ResourceDisplayManager.DrawerStateChangeListener {
                override fun onStateChanged(state: Int) {
                    if (isVisibleAndResumed()) {
                        reportExposure()
                    }
                }
            }
            ResourceDisplayManager.instance.addDrawerStateListener(downloadListener!!)
        }
    }

    override fun execute() {
        refreshAdapter()
    }

    /**
     * Exposure is posted so it runs after the next layout, when the visible positions are current.
     * The ad-free check redraws the items once, when the status has turned on since it was last
     * cached.
     */
    override fun onBecomeVisible() {
        if ((adapter?.itemCount ?: 0) > 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.post {
                reportExposure()
            }
        }
        if(!cachedFlag && AdFreeChecker.isAdFree()){
            adapter?.notifyDataSetChanged()
            cachedFlag = AdFreeChecker.isAdFree()
        }
    }

    private fun refreshAdapter() {
        adapter?.loadNextPage()
    }

    /**
     * The listener stays attached through layouts in which the list still has zero height. It
     * scrolls and removes itself only on the first layout with a measured height.
     */
    private fun scrollToTopOnFirstLayout() {
        if (needScrollToTop == true) {
            needScrollToTop = false
            requireView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Returns early when the fragment has no view, since requireView() below would
                    // throw.
                    if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null) {
                        return
                    }
                    val recyclerViewHeight = requireView().findViewById<RecyclerView>(R.id.recyclerView).measuredHeight
                    if (recyclerViewHeight > 0) {
                        layoutManager?.scrollToPosition(0)
                        // AppConfig.isNewApi decides between removeOnGlobalLayoutListener and the
                        // older removeGlobalOnLayoutListener.
                        if (AppConfig.isNewApi) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).viewTreeObserver.removeGlobalOnLayoutListener(this)
                        }
                    }
                }
            })
        }
    }

    /**
     * Each adapter event sets a layout state. For example, onLoadEmpty shows ERROR, onRefreshError
     * shows EMPTY and onRefreshEmpty shows NO_NET. Toasts appear only while the fragment is added,
     * because they need its context.
     */
    fun bindAdapter(needItemListener: Boolean, tabResourceRecyclerViewAdapter: StickerAdapter) {
        this.adapter = tabResourceRecyclerViewAdapter
        if (needItemListener) {
            adapter?.setItemClickListener(this)
        }
        adapter?.setFragmentStateListener(object : StickerAdapter.FragmentStateListener {

            override fun onLoadStart() {
                setLoadState(ExceptionLayout.LayoutState.LOADING)
            }

            override fun onLoadEmpty() {
                setLoadState(ExceptionLayout.LayoutState.ERROR)
            }

            override fun onRefreshError() {
                setLoadState(ExceptionLayout.LayoutState.EMPTY)
            }

            override fun onLoadComplete() {
                setLoadState(ExceptionLayout.LayoutState.DATA)
                if (isVisibleAndResumed()) {
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.post {
                        reportExposure()
                    }
                }
            }

            override fun onLoadMoreStart() {
                setLoadState(ExceptionLayout.LayoutState.DATA)
                if (isAdded) {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onRefreshEmpty() {
                setLoadState(ExceptionLayout.LayoutState.NO_NET)
            }

            // Clearing shouldRefresh stops later bottom scrolls from requesting pages. Nothing in
            // this class sets it back to true.
            override fun onLoadMoreComplete() {
                shouldRefresh = false
                setLoadState(ExceptionLayout.LayoutState.DATA)
            }

            override fun onRefreshComplete() {
                setLoadState(ExceptionLayout.LayoutState.DATA)
                if (isAdded) {
                    Toast.makeText(context, R.string.store_load_failed, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onDownloadFailed() {
                if (isAdded) {
                    Toast.makeText(context, R.string.store_download_fail, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * The state is stored even without a view, so onViewCreated can apply it later.
     */
    fun setLoadState(state: ExceptionLayout.LayoutState) {
        this.loadState = state
        val exceptionLayout = view?.findViewById<ExceptionLayout>(R.id.resource_exception_layout)
        if (exceptionLayout != null) {
            exceptionLayout.setLayoutState(state)
        }
    }

    private fun isExposureTab(): Boolean {
        return tabType == 0 || tabType == 9
    }

    /**
     * Reports only when this tab matches the selected position (0 for type 0, 1 for type 9) and
     * defaultState is not 2. It joins the ids of the visible StickerInfo items: for example, ids
     * "11" and "12" give "11,12" with a count of "2". The flag is 1 for any defaultState other
     * than 0.
     */
    private fun reportExposure() {
        if (!isExposureTab()) {
            return
        }
        val selectedPosition = ResourceDisplayManager.instance.selectedPosition
        val reportSelect = selectedPosition == 0 && tabType == 0
            || selectedPosition == 1 && tabType == 9
        if (!reportSelect) {
            return
        }
        val selectState = ResourceDisplayManager.instance.defaultState
        if (selectState == 2) {
            return
        }
        val lm = layoutManager ?: return
        val currentAdapter = adapter ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        // Skips the report when there is no layout (first is -1), when the range is inverted, or
        // when the positions are beyond the current item count.
        if (first < 0 || first > last || last >= currentAdapter.itemCount) {
            return
        }
        var ids = ""
        var count = 0
        for (i in first..last) {
            val item = adapter?.getItem(i)
            if (item is StickerInfo) {
                count++
                ids = if (ids.isEmpty()) item.id else ids + "," + item.id
            }
        }
        reportMaterialDisplay(ids, "cutout_edit_page", if (selectState != 0) 1 else 0, count.toString())
    }

    /**
     * The bottom is reached when extent plus offset reaches the range: for example, 1000 + 2000 >=
     * 3000. Only downward steps (dy > 0) count, and types 1 and 3 never request pages.
     */
    inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val isBottom = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()
            if (dy > 0 && isBottom) {
                //滚动到底部的事件
                if (tabType != 1 && tabType != 3) {
                    refreshIfNeeded()
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure()
            }
        }
    }

    private fun refreshIfNeeded() {
        if (shouldRefresh) {
            refreshAdapter()
        }
    }

    /**
     * Scrolls the current list to the top now and flags a scroll to the top for the next view that
     * gets created.
     */
    fun refresh() {
        needScrollToTop = true
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Removes the drawer listener so it does not report for a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        downloadListener?.let { ResourceDisplayManager.instance.removeDrawerStateListener(it) }
    }

    /**
     * Keeps the click so reportSelection can replay it. A null resId throws here because of !!.
     */
    override fun onResourceClick(position: Int, size: Int, resId: String?, item: StickerInfo?) {
        page = position
        pageSize = size
        tag = resId!!
        selectedItem = item
        selectionListener?.onStickerClick(item)
    }

    fun setSelectionListener(listener: ResourceSelectListener?) {
        this.selectionListener = listener
    }

    /**
     * Before any click, this passes -1 for position and size and null for the id and item.
     */
    fun reportSelection() {
        adapter?.onResourceClick(page, pageSize, tag, selectedItem)
    }
}
