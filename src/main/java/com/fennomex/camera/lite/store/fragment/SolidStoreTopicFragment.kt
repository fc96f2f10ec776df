/*
 * Shows a paged list of topic groups for one pair of classify ids, with pull-to-refresh, load-more
 * on scroll, inline native ads and an error layout. initView reads the arguments and wires up the
 * list and the scroll helper. On the first load it starts presenter.refresh and creates the ad
 * manager. The presenter answers through showData or showError. showData merges pages into
 * dataList, and the ad manager callbacks splice ads into both dataList and the adapter. Fields
 * such as isFirstLoad, isRefreshing, layoutState and the adapter outlive view recreation, so a
 * rebuilt view restores the spinner or error state instead of reloading.
 */
package com.fennomex.camera.lite.store.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.store.DownLoadMessage
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.StoreBase
import com.fennomex.camera.lite.store.StoreConfig
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import defPackage.ExceptionLayout
import quanodor.AdFreeChecker
import quanodor.BasePresenter3
import quanodor.BaseView2
import quanodor.CategoryGroup
import quanodor.NativeAdBean
import quanodor.AdPlacementKeys
import quanodor.PlaceholderAd
import quanodor.StatisticsReporter
import quanodor.StoreTracker
import quanodor.LoadMoreListener
import quanodor.StoreScrollListener
import quanodor.TopicAdapter
import quanodor.TopicItemDecoration
import quanodor.TopicPresenter
import quanodor.TopicScrollListener

class SolidStoreTopicFragment : BaseStoreFragment(), SwipeRefreshLayout.OnRefreshListener,
    Callback2 {
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: TopicAdapter? = null
    private var adManager: NativeFlowAdManager? = null

    private var classifyId1: Int? = null
    private var classifyId2: Int? = null
    private var formSource: String? = null
    private var twoClassName: String? = null
    /**
     * When this is 0, scroll-stop reports include the list position; any other value, or null,
     * sends an empty position.
     */
    private var topicFgIndex: Int? = null
    private var loadMoreHelper: TopicScrollListener? = null

    /**
     * Cleared after the first initView, so refresh and ad setup happen once per fragment instance,
     * not once per view.
     */
    @Volatile
    private var isFirstLoad = true
    /**
     * The last error state shown, reapplied on a recreated view and cleared by showData.
     */
    private var layoutState: ExceptionLayout.LayoutState? = null

    /**
     * Lets a recreated view show the spinner again while a request is still in flight.
     */
    @Volatile
    private var isRefreshing = false
    private var changeListener: StoreScrollListener? = null

    private var errorView: ExceptionLayout? = null

    private var viewCache: HashMap<Any, Any>? = null

    /**
     * The same list is handed to the adapter, and ads are inserted into it, so its indexes must
     * match the adapter's.
     */
    private var dataList = ArrayList<Any>()

    /**
     * Holds the classifyIds already in dataList; load-more pages skip groups whose id is already
     * here.
     */
    private var loadedIds = HashSet<Int>()

    /**
     * The highest exposed item position; -1 means nothing was exposed, and then no count is
     * reported on destroy.
     */
    private var maxPosition = -1

    /**
     * The ad-free state at the last check; onBecomeVisible compares against it to redraw once.
     */
    private var isSettingLoaded = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_solid_store_topic
    }

    override fun initView(rootView: View?) {
        isSettingLoaded = AdFreeChecker.isAdFree()
        if (arguments != null) {
            classifyId1 = arguments?.getInt("classifyId_1")
            classifyId2 = arguments?.getInt("classifyId_2")
            topicFgIndex = arguments?.getInt(TopicFragmentFactory.TOPIC_FG_INDEX)
            formSource = arguments?.getString("form_source")
            twoClassName = arguments?.getString("two_class_name")
        }
        // The ids are null only when arguments is null, because getInt on a present bundle returns
        // a default instead.
        if (classifyId1 == null || classifyId2 == null) {
            activity?.finish()
        }
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        errorView = rootView?.findViewById(R.id.error_view)
        refreshLayout = rootView?.findViewById(R.id.refresh_layout)
        refreshLayout?.setOnRefreshListener(this)
        // Created once and reused when the view is rebuilt, so data already loaded stays shown.
        if (adapter == null) {
            adapter = TopicAdapter(requireContext(), classifyId1, classifyId2, twoClassName, formSource)
        }
        // The same manager is given to TopicScrollListener so it can read visible positions.
        val manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = manager
        recyclerView?.addItemDecoration(
            TopicItemDecoration(
                context!!
            )
        )
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter

        errorView?.setReloadOnclickListener(object : ExceptionLayout.ReloadOnclickListener {
            override fun onReloadOnclick() {
                onRefresh()
            }
        })
        loadMoreHelper = TopicScrollListener(manager)
        // Copies whatever changeListener holds now, so setChangeListener only has an effect if it
        // is called before initView.
        loadMoreHelper?.setStoreScrollListener(changeListener)
        loadMoreHelper?.setLoadMoreListener(object: LoadMoreListener {
            override fun onLoadMore() {
                // The !! relies on the ids having been set from the arguments above.
                presenter?.loadMore(classifyId1!!, classifyId2!!)
            }

            // Keeps a running maximum; for example, exposures 3, 1, 7 leave maxPosition at 7.
            override fun onItemExposed(position: Int?) {
                position?.let {
                    if (maxPosition < position) {
                        maxPosition = position
                    }
                }
            }

            override fun onScrollStopped(position: Int?) {
                StatisticsReporter.reportEvent(StoreBase.getContext(), "store_classify_btn", formSource, StatisticsReporter.toSourceName(classifyId1), twoClassName, "")
                topicFgIndex?.let { it ->
                    if (it == 0) {
                        StatisticsReporter.reportListPage(StoreBase.getContext(), classifyId1, formSource, twoClassName, position.toString())
                    } else {
                        StatisticsReporter.reportListPage(StoreBase.getContext(), classifyId1, formSource, twoClassName, "")
                    }
                } ?: run {
                    StatisticsReporter.reportListPage(StoreBase.getContext(), classifyId1, formSource, twoClassName, "")
                }
            }
        })
        // First creation starts loading and ads. A rebuilt view only restores the spinner or the
        // stored error state.
        if (isFirstLoad) {
            refreshLayout?.isRefreshing = true
            isRefreshing = true
            // The first load passes true, while onRefresh passes false for the same argument.
            presenter?.refresh(
                classifyId1!!,
                classifyId2!!,
                true
            )
            loadAds()
            isFirstLoad = false
        } else {
            if (isRefreshing) {
                refreshLayout?.isRefreshing = true
            } else {
                layoutState?.let {
                    errorView?.setLayoutState(it)
                }
            }
        }
    }

    override fun createPresenter(): BasePresenter3<BaseView2> = TopicPresenter(requireContext())

    /**
     * Hides any error layout before reloading; this is also the error view's reload action.
     */
    override fun onRefresh() {
        errorView?.visibility = View.GONE
        refreshLayout?.isRefreshing = true
        isRefreshing = true
        presenter?.refresh(classifyId1!!, classifyId2!!, false)
    }

    /**
     * Scrolls back to the top, but only while the fragment is attached.
     */
    override fun execute() {
        if (isAdded) {
            recyclerView?.smoothScrollToPosition(0)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun showData(data: Any?, isRefresh: Boolean, hasMore: Boolean) {
        // The spinner is cleared only when hasMore is set; a refresh whose page is the last one
        // leaves it as it is.
        if (hasMore) {
            refreshLayout?.isRefreshing = false
            isRefreshing = false
        }
        // Cleared so that a view rebuilt later shows data rather than a stale error.
        layoutState = null

        // Any data that is not a List throws here.
        val dataSubList = data as List<*>

        // Load-more and exposure tracking stay off while the page is not visible to the user.
        loadMoreHelper?.setScrollEnabled(userVisibleHint)
        loadMoreHelper?.let { listener ->
            recyclerView?.removeOnScrollListener(listener)
            recyclerView?.addOnScrollListener(listener)
        }
        recyclerView?.removeOnScrollListener(loadMoreHelper!!)
        recyclerView?.addOnScrollListener(loadMoreHelper!!)
        // For example, with loadedIds {1,2} and a page of groups 2 and 3, only group 3 is
        // appended. Items that are not CategoryGroup are dropped on this path.
        if (!isRefresh) {
            // Append only groups whose id has not been shown yet
            val size = dataSubList.size
            for (index in 0 until size) {
                val item = dataSubList[index]
                if (item is CategoryGroup && !loadedIds.contains(item.classifyId)) {
                    loadedIds.add(item.classifyId!!)
                    dataList.add(item)
                }
            }
        } else {
            // A refresh takes the page list itself as dataList, so later ad inserts change that
            // list. Ids are then rebuilt and one native ad is placed.
            loadedIds.clear()
            dataList = dataSubList as ArrayList<Any>
            for (item in dataList) {
                if (item is CategoryGroup) loadedIds.add(item.classifyId!!)
            }
            insertNativeAd()
        }
        adapter?.replaceDataList(dataList)
        // After a refresh the ad manager restarts with anchor 0 and offset 1, so ad indexes are
        // counted from the top of the new list.
        if (isRefresh) {
            adManager?.start()
            adManager?.setAnchorPosition(0)
            adManager?.setAdOffset(1)
        }
    }

    /**
     * Does nothing when Ads.getInterface().isLoaded() is true. Otherwise it resets the manager's
     * ad and inserts an entry only when adPosition lies inside the list. For example, with 5
     * items, position 1 is inserted at index 1, while position 5 is skipped. PlaceholderAd fills
     * in when there is no current ad.
     */
    private fun insertNativeAd() {
        if (Ads.getInterface().isLoaded()) {
            return
        }
        adManager?.clearCurrentAd()
        adManager?.setAnchorPosition(0)
        val adPosition = adManager?.adPosition
        if (adManager != null && adManager!!.canShowAd()
            && dataList.isNotEmpty()
            && adPosition != null
            && dataList.size > adPosition
            && context != null
        ) {
            val nativeAdBean = NativeAdBean(
                36,
                adManager?.currentAd ?: PlaceholderAd(null)
            )
            dataList.add(adPosition, nativeAdBean)
        }
    }

    /**
     * The spinner always stops. The error layout appears only when nothing is loaded, so a failed
     * load-more leaves the list visible.
     */
    override fun showError(errorCode: ResultCode) {
        refreshLayout?.isRefreshing = false
        isRefreshing = false
        if (dataList.isNotEmpty()) {
            return
        }
        errorView?.visibility = View.VISIBLE
        // Each state is also stored in layoutState so a recreated view can show it again.
        when (errorCode) {
            ResultCode.CODE_NO_NETWORK -> {
                errorView?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
                layoutState = ExceptionLayout.LayoutState.NO_NET
            }
            ResultCode.CODE_DATA_NULL -> {
                errorView?.setLayoutState(ExceptionLayout.LayoutState.EMPTY)
                layoutState = ExceptionLayout.LayoutState.EMPTY
            }
            else -> {
                errorView?.setLayoutState(ExceptionLayout.LayoutState.ERROR)
                layoutState = ExceptionLayout.LayoutState.ERROR
            }
        }
    }

    fun updateDownload(downLoadMessage: DownLoadMessage) {
        adapter?.updateDownloadState(downLoadMessage)
    }

    /**
     * Reports only when scrolling is enabled and a second-level name exists, then rechecks
     * exposure through handleScroll.
     */
    fun reportExposure() {
        if (loadMoreHelper?.isScrollEnabled() == true && twoClassName != null) {
            StatisticsReporter.reportEvent(StoreBase.getContext(), "store_classify_btn", formSource, StatisticsReporter.toSourceName(classifyId1), twoClassName, "")
            StatisticsReporter.reportListPage(StoreBase.getContext(), classifyId1, formSource, twoClassName, "")
            loadMoreHelper?.handleScroll(recyclerView, false)
        }
    }

    /**
     * Before initView, loadMoreHelper is null, so early hint changes neither toggle scrolling nor
     * report.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (loadMoreHelper != null) {
            loadMoreHelper?.setScrollEnabled(isVisibleToUser)
            reportExposure()
        }
    }

    /**
     * Sends the deepest exposed position once per instance, then releases the ad manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (maxPosition != -1) {
            StatisticsReporter.reportTopicCount(classifyId1, twoClassName, maxPosition.toString())
        }
        adManager?.release()
    }

    fun setChangeListener(storeChangeListener: StoreScrollListener?) {
        changeListener = storeChangeListener
    }

    /**
     * Redraws once when ad-free turns on, and the flag is never set back.
     */
    override fun onBecomeVisible() {
        super.onBecomeVisible()
        if (!isSettingLoaded && AdFreeChecker.isAdFree()) {
            isSettingLoaded = AdFreeChecker.isAdFree()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onPauseAds() {
        super.onPauseAds()
        adManager?.checkAndRefill()
    }

    override fun onStopAds() {
        super.onStopAds()
        adManager?.markPendingShow()
    }

    /**
     * Called only on the first load. The manager is bound to the current recyclerView and
     * registered with StoreTracker.
     */
    private fun loadAds() {
        adManager =
            NativeFlowAdManager(
                context,
                36,
                AdPlacementKeys.libraryFeedsTopKey,
                37,
                AdPlacementKeys.libraryFeedsKey,
                "store_home_page",
                object : NativeFlowAdManager.AdEventListener {
                    override fun onEvent(eventAction: Int, eventParams: Bundle?) {
                        StoreConfig.getStatistics().logBundle(eventAction, eventParams)
                    }

                    // Replaces the entry at position in dataList only when that index exists, but
                    // always tells the adapter.
                    override fun onAdShown(position: Int, adBean: NativeAdBean?) {
                        adBean?.let {
                            if (dataList.isNotEmpty() && position < dataList.size) {
                                dataList.removeAt(position)
                                dataList.add(position, it)
                            }
                            adapter?.replaceNativeAd(position, it)
                        }
                    }

                    // The adapter always receives the ad. dataList gets it at insertIndex, or at
                    // the end when the index is past the end, and is left as it is when empty.
                    override fun onAdShownWithFlag(
                        insertIndex: Int,
                        adBean: NativeAdBean?,
                        isRefill: Boolean
                    ) {
                        adBean?.let {
                            adapter?.addNativeAd(insertIndex, it, isRefill)

                            if (dataList.isNotEmpty()) {
                                if (insertIndex < dataList.size) {
                                    dataList.add(insertIndex, it)
                                } else {
                                    dataList.add(it)
                                }
                            }
                        }
                    }
                },
                recyclerView
            )
        StoreTracker.getInstance().addAdManager(adManager)
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
