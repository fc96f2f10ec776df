/*
 * Shows one store tab of resources in a grid RecyclerView, loading pages through a
 * TabResourceAdapter that must be passed in with setAdapter before the view is created. The
 * adapter reports its progress through a state listener, which this fragment turns into
 * ExceptionLayout states and toasts. The last state is kept in loadState so it can be shown again
 * when the view is rebuilt. Scrolling to the bottom asks the adapter for the next page until it
 * signals the end. For the two cutout tab types, the visible sticker ids are reported when
 * scrolling stops, when data arrives, when the tab becomes visible and when
 * ResourceDisplayManager's drawer state changes.
 */
package com.fennomex.camera.lite.store.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.utils.AppConfig
import defPackage.ExceptionLayout
import quanodor.AdFreeChecker
import quanodor.ScreenUtils
import quanodor.StickerInfo
import quanodor.TabResourceAdapter

class ResourceTabFragment : LazyLoadFragment() {
    /**
     * Holds the ad-free status seen at creation; onBecomeVisible compares it with the current
     * status to decide whether to redraw the items.
     */
    private var wasAllowed = false
    private var adapter: TabResourceAdapter? = null
    private var classifyId = 0
    private var classifyType = 4
    private var classifyName: String? = ""
    /**
     * Gates refresh(). It is cleared once the adapter reports that load-more has finished, so
     * later bottom scrolls stop requesting pages.
     */
    private var shouldRefresh = true
    private var layoutManager: GridLayoutManager? = null
    /**
     * Set by scrollToTop and read only in onViewCreated, so it takes effect when the view is next
     * rebuilt.
     */
    private var pendingScrollToTop: Boolean? = null
    /**
     * Keeps the last state given to setLoadState so that a newly created view can show it again.
     */
    private var loadState = ExceptionLayout.LayoutState.LOADING
    private var exposureListener: ResourceDisplayManager.DrawerStateChangeListener? = null

    /**
     * Must run before onViewCreated, because that method attaches this adapter to the grid and
     * uses it for select mode.
     */
    fun setAdapter(adapter: TabResourceAdapter) {
        this.adapter = adapter
        this.adapter?.setStateListener(object : TabResourceAdapter.FragmentStateListener {
            override fun onLoading() {
                setLoadState(ExceptionLayout.LayoutState.LOADING)
            }

            override fun onEmpty() {
                setLoadState(ExceptionLayout.LayoutState.ERROR)
            }

            override fun onError() {
                setLoadState(ExceptionLayout.LayoutState.EMPTY)
            }

            override fun onDataLoaded() {
                setLoadState(ExceptionLayout.LayoutState.DATA)
                // The report is posted so that it runs after the next layout pass, when the layout
                // manager's visible range includes the new items.
                if (isVisibleAndResumed()) {
                    val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView?.post {
                        reportExposure()
                    }
                }
            }

            override fun onLoadMoreStarted() {
                setLoadState(ExceptionLayout.LayoutState.DATA)
                if (isAdded) {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onIdle() {
                setLoadState(ExceptionLayout.LayoutState.NO_NET)
            }

            override fun onLoadMoreFinished() {
                shouldRefresh = false
                setLoadState(ExceptionLayout.LayoutState.DATA)
            }

            override fun onRefreshed() {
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
     * Also works with no view attached: the state is still stored and is applied later in
     * onViewCreated.
     */
    fun setLoadState(state: ExceptionLayout.LayoutState) {
        loadState = state
        view?.findViewById<ExceptionLayout>(R.id.resource_exception_layout)?.setLayoutState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasAllowed = AdFreeChecker.isAdFree()
        // Missing arguments give id 0, an empty name and type 0.
        classifyId = arguments?.getInt("classify_id") ?: 0
        classifyName = arguments?.getString("classify_name") ?: ""
        val type = arguments?.getInt("classify_type") ?: 0

        // Unknown types fall back to 5
        classifyType = when (type) {
            // Example: type 7 or 8 is not listed and becomes 5, while type 9 stays 9.
            0, 1, 2, 3, 4, 6, 9, 10 -> type
            else -> 5
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cutout-specific ExceptionLayout height
        if (classifyType == 0) {
            val exceptionLayout = view.findViewById<ExceptionLayout>(R.id.resource_exception_layout)
            exceptionLayout.layoutParams.height = resources.getDimensionPixelSize(R.dimen.exception_cutout_tab_height)
        } else {
            val exceptionLayout = view.findViewById<ExceptionLayout>(R.id.resource_exception_layout)
            exceptionLayout.layoutParams.height = resources.getDimensionPixelSize(R.dimen.exception_sticker_tab_height)
        }

        // Types 4, 6 and 10 get four columns and all other types get three; type 10 also switches
        // the adapter into select mode.
        val spanCount = when (classifyType) {
            0, 1, 2, 3 -> 3
            4, 6 -> 4
            10 -> {
                adapter?.setSelectMode(true)
                4
            }
            else -> 3
        }

        layoutManager = GridLayoutManager(context, spanCount)
        // The adapter receives the grid manager before the manager is attached to the
        // RecyclerView.
        adapter?.applyGridSpan(layoutManager!!)

        // Shows a state that arrived while no view existed.
        setLoadState(loadState)

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = this@ResourceTabFragment.layoutManager
            adapter = this@ResourceTabFragment.adapter
            addOnScrollListener(ScrollLoadListener())
            itemAnimator = null
            addItemDecoration(BottomSpaceDecoration(this, this@ResourceTabFragment))
        }

        view.findViewById<ExceptionLayout>(R.id.resource_exception_layout).setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                reloadAdapter()
            }
        })

        scrollToTopOnFirstLayout()

        // Register exposure listener (cutout only)
        if (isCutoutType() && exposureListener == null) {
            exposureListener = object : ResourceDisplayManager.DrawerStateChangeListener {
                override fun onStateChanged(newState: Int) {
                    // Drawer changes are ignored while the tab is hidden or paused.
                    if (isVisibleAndResumed()) {
                        reportExposure()
                    }
                }
            }
            ResourceDisplayManager.instance.addDrawerStateListener(exposureListener!!)
        }
    }

    /**
     * Requests a page through the same path as the reload button.
     */
    override fun execute() {
        reloadAdapter()
    }

    override fun onBecomeVisible() {
        // Nothing is reported for an empty adapter; otherwise the report is posted so it waits for
        // the next layout.
        if (adapter?.itemCount ?: 0 > 0) {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.post { reportExposure() }
        }
        // Redraws all items once when ad-free turns on after creation, then stores the new status
        // so the redraw is not repeated.
        if (!wasAllowed && AdFreeChecker.isAdFree()) {
            adapter?.notifyDataSetChanged()
            wasAllowed = AdFreeChecker.isAdFree()
        }
    }

    private fun reloadAdapter() {
        adapter?.requestNextPage()
    }

    private fun scrollToTopOnFirstLayout() {
        // Acts only when scrollToTop was called before this view was created; the flag is cleared
        // first so the scroll happens once.
        if (pendingScrollToTop == true) {
            pendingScrollToTop = false
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
            // Waits for a layout pass that gives the list a nonzero height before scrolling, and
            // keeps listening until that happens.
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val rv = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
                    if (rv.measuredHeight > 0) {
                        layoutManager?.scrollToPosition(0)
                        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                        // Either call unregisters this listener so the scroll runs only once;
                        // AppConfig.isFlagEnabled picks which call is used.
                        if (AppConfig.isFlagEnabled) {
                            recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        } else {
                            recyclerView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                        }
                    }
                }
            })
        }
    }

    inner class ScrollLoadListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val scrollExtent = recyclerView.computeVerticalScrollExtent()
            val scrollOffset = recyclerView.computeVerticalScrollOffset()
            val scrollRange = recyclerView.computeVerticalScrollRange()

            if (dy > 0) {
                // Fires on a downward scroll at the bottom, for example extent 1000 plus offset
                // 2000 reaching range 3000. Types 1 and 3 never load pages this way.
                if (scrollExtent + scrollOffset >= scrollRange && classifyType != 1 && classifyType != 3) {
                    refresh()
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

    /**
     * Adds 16 dp of space below the last adapter item only; all other items keep zero offsets.
     */
    class BottomSpaceDecoration(private val recyclerView: RecyclerView, private val fragment: ResourceTabFragment) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            val last = recyclerView.adapter?.let { it.itemCount - 1 }
            if (last != null && pos == last) {
                outRect.bottom = ScreenUtils.dp2px(fragment.requireContext(), 16f)
            }
        }
    }

    /**
     * Called by the scroll listener; does nothing once shouldRefresh is false.
     */
    fun refresh() {
        if (shouldRefresh) {
            reloadAdapter()
        }
    }

    private fun isCutoutType(): Boolean =
        classifyType == 0 ||
            classifyType == 9

    // Reports the stickers currently visible while this tab is the selected one
    private fun reportExposure() {
        // Only the cutout tabs, types 0 and 9, report.
        if (!isCutoutType()) return

        val bottomSelectedGroup = ResourceDisplayManager.instance.selectedPosition
        // Type 0 reports only while the bottom selection is 0, and type 9 only while it is 1.
        val isMainTabSelected = (bottomSelectedGroup == 0 && classifyType == 0) ||
            (bottomSelectedGroup == 1 && classifyType == 9)
        if (!isMainTabSelected) return

        val drawerState = ResourceDisplayManager.instance.defaultState
        // Drawer state 2 suppresses the report; any other nonzero state is sent as 1, and zero is
        // sent as 0.
        if (drawerState == 2) return

        val lm = layoutManager ?: return
        val adp = adapter ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        // Skips empty or inconsistent ranges, such as first being -1 when nothing has been laid
        // out.
        if (first < 0 || first > last || last >= adp.itemCount) return

        var ids = ""
        var count = 0
        // Non-sticker items are skipped. Example: positions 3..5 holding stickers a and b plus one
        // other item give ids "a,b" and a count of 2.
        for (i in first..last) {
            val item = adp.getItemAt(i)
            if (item is StickerInfo) {
                count++
                ids = if (ids.isEmpty()) item.id else "$ids,${item.id}"
            }
        }
        reportMaterialDisplay(ids, "cutout_edit_page", if (drawerState != 0) 1 else 0, count.toString())
    }

    /**
     * Scrolls the live list now and also flags a scroll for the next time the view is created.
     */
    fun scrollToTop() {
        pendingScrollToTop = true
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from the shared manager so that drawer changes no longer call into this
        // fragment after its view is gone.
        exposureListener?.let { ResourceDisplayManager.instance.removeDrawerStateListener(it) }
    }
}
