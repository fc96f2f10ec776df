/*
 * Shows store categories as tabbed pages, each backed by its own category fragment. The arguments
 * give a source tag and an optional route URI. The presenter loads the category list, and showData
 * builds one page fragment and one tab per category, sets up the pager adapter and preselects the
 * routed category. Download events from EventBus go to the page with the matching category, while
 * execute calls and tab changes go to the current page. EventBus registration and the presenter's
 * view attachment are set up in onCreate and undone in onDestroy.
 */
package com.fennomex.camera.lite.store.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.base.BaseFragment2
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.lite.store.DownLoadMessage
import com.fennomex.camera.lite.store.DownloadFailedRetryManager
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.StoreManager
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import com.fennomex.camera.lite.store.mode.StoreRouteParser
import defPackage.LoadPageView
import defPackage.NoScrollViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quanodor.BasePresenter3
import quanodor.BaseView2
import quanodor.CategoryPresenter
import quanodor.SolidCategoryInfo
import quanodor.StoreListener
import quanodor.StoreScrollListener
import quanodor.StoreTracker

class SolidStoreFragment : BaseFragment2(), Callback2, StoreScrollListener, BaseView2 {
    private var presenter: BasePresenter3<BaseView2>? = null
    private var viewPager: NoScrollViewPager? = null
    private var tabLayout: TabLayout? = null
    private var errorView: LoadPageView? = null
    private var placeView: View? = null
    private var formSource: String? = null
    private var modeParams: StoreRouteParser? = null
    private var viewCache: HashMap<Any, Any>? = null
    /**
     * Replaced whole by showData; index i here matches page i in fragmentList and tab i, which the
     * pager, tab and download lookups all rely on.
     */
    private var categoryList = ArrayList<SolidCategoryInfo>()
    val fragmentList: ArrayList<BaseFragment2> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any loading starts so download messages reach notifyDownLoadRefresh;
        // onDestroy removes the registration.
        EventBus.getDefault().register(this)
        readArguments(arguments)
        presenter = CategoryPresenter(requireContext())
        presenter?.attachView(this)
    }

    /**
     * With no bundle or no extra_uri, modeParams stays null, so no category is preselected and no
     * page gets an initial location.
     */
    private fun readArguments(data: Bundle?) {
        data?.let {
            formSource = data.getString("form_source")
            val jumpUrl = data.getString("extra_uri")
            if (jumpUrl != null) {
                modeParams = StoreRouteParser()
                modeParams?.parse(context, Uri.parse(jumpUrl), formSource)
            }
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        setContentView(R.layout.fragment_solid_store)
        initViews()
        presenter?.loadFirstPage()
        errorView?.setLoading(true)
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        StoreManager.getStatistics().logPair("store_page", formSource)
    }

    /**
     * Forwards to the visible page; does nothing before showData fills fragmentList or when that
     * page is not a Callback2.
     */
    override fun execute() {
        viewPager?.let {
            val position = it.currentItem
            if (fragmentList.isEmpty()) {
                return
            }
            val fragment = fragmentList[position]
            if (fragment is Callback2) {
                fragment.execute()
            }
        }
    }

    /**
     * Keeps the last matching index and falls back to 0; e.g. ids [3, 7, 9] with message id 7 give
     * page 1, and id 5 gives page 0.
     */
    private fun refreshDownloadedCategory(message: DownLoadMessage) {
        if (fragmentList.isEmpty() || categoryList.isEmpty()) {
            return
        }
        val size = categoryList.size
        var pos = 0
        for (index in 0 until size) {
            val item = categoryList[index]
            if (item.classifyId == message.oneClassifyId) {
                pos = index
            }
        }
        val fragment: Fragment = fragmentList[pos]
        dispatchDownloadToFragment(fragment, message)
    }

    private fun dispatchDownloadToFragment(fragment: Fragment, message: DownLoadMessage) {
        (fragment as? StoreListener)?.onStoreSelected(message)
    }

    /**
     * EventBus delivers this on the main thread, whichever thread posted the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDownLoadRefresh(downLoadMessage: DownLoadMessage) {
        refreshDownloadedCategory(downLoadMessage)
    }


    private fun initViews() {
        viewPager = findView(R.id.store_view_pager) as NoScrollViewPager?
        viewPager?.setNoScroll(true)
        tabLayout = findView(R.id.solid_top_indicator) as TabLayout?
        errorView = findView(R.id.error_view) as LoadPageView?
        placeView = findView(R.id.place_view)
        (findView(R.id.store_load_failed_retry) as TextView).setOnClickListener {
            errorView?.setErrorState(false, null)
            errorView?.setLoading(true)
            presenter?.loadFirstPage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 9000 the downloads that failed earlier are retried.
        if (requestCode == 9000) {
            DownloadFailedRetryManager.retryFailedDownloads(context!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        StoreTracker.getInstance().release()
        EventBus.getDefault().unregister(this)
        presenter?.detachView()
    }

    override fun showData(data: Any?, isRefresh: Boolean, hasMore: Boolean) {
        errorView?.setLoading(false)
        // The presenter's data must be an ArrayList<SolidCategoryInfo>, or this cast throws;
        // fragmentList is cleared so that a reload does not append duplicate pages.
        categoryList = data as ArrayList<SolidCategoryInfo>
        fragmentList.clear()
        addCategoryTabs()
        setupViewPager()
    }

    private fun addCategoryTabs() {
        for (category in categoryList) {
            var location: Int? = null
            // A page gets a location only when its category matches the route type and the route
            // classify is positive; e.g. type 7 with classify 2 gives location 2 for category 7,
            // while classify 0 gives null.
            if (modeParams != null && modeParams?.type == category.classifyId) {
                location = if (modeParams?.classify!! > 0) {
                    modeParams?.classify
                } else {
                    null
                }
            }
            val fragment = StoreCategoryFragmentFactory.newInstance(category, formSource, location)
            fragment.setScrollListener(this)
            fragmentList.add(fragment)
            tabLayout?.addTab(tabLayout!!.newTab())
        }
        tabLayout?.setupWithViewPager(viewPager)
        // Keeps every category page alive, so download messages and refresh calls reach pages that
        // are not on screen.
        viewPager?.offscreenPageLimit = categoryList.size
    }


    private fun setupViewPager() {
        placeView?.visibility = View.VISIBLE
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each tab change asks the newly selected page to refresh.
            override fun onPageSelected(position: Int) {
                val categoryInfo = categoryList[position]
                notifyCategorySelected(position, categoryInfo)
            }

        })
        // Pages come from fragmentList, and the count follows categoryList, so the two lists must
        // stay the same length.
        viewPager?.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Page fragments are rebuilt from the category list if none exist yet
                if (fragmentList.isEmpty()) {
                    addCategoryTabs()
                }
                return fragmentList[position]
            }

            override fun getCount(): Int = categoryList.size
        }
        viewPager?.adapter?.notifyDataSetChanged()
        // Custom tab views are set after the adapter is attached and notified, because a TabLayout
        // linked to a ViewPager rebuilds its tabs from the adapter.
        tabLayout?.let {
            val size = categoryList.size
            for (i in 0 until size) {
                val tab = it.getTabAt(i)
                tab?.customView = createTabView(it, categoryList[i].classifyName)
            }
        }
        val index = findSelectedPosition()
        selectPage(index)
    }

    private fun selectPage(index: Int) {
        // Only positive indexes are applied: -1 means no match, and page 0 is already the default.
        if (index > 0) {
            viewPager?.setCurrentItem(index, false)
        }
    }

    /**
     * Returns the first category whose id equals the route type, or -1 when there is no route or
     * no match.
     */
    private fun findSelectedPosition(): Int {
        var result = -1
        modeParams?.let {
            val classifyId = it.type
            val size = categoryList.size
            for (i in 0 until size) {
                val category = categoryList[i]
                if (classifyId == category.classifyId) {
                    result = i
                    break
                }
            }
        }
        return result
    }

    private fun createTabView(tabLayout: TabLayout, title: String?): View {
        // The tab layout is passed as parent only for layout params; the tab itself attaches the
        // view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_store_tab_layout, tabLayout as ViewGroup?, false)
        view.findViewById<TextView>(R.id.tv_title).text = title
        return view
    }

    private fun notifyCategorySelected(position: Int, categoryInfo: SolidCategoryInfo) {
        val fragment = fragmentList[position]
        (fragment as? StoreListener)?.onRefresh()
    }

    override fun showError(errorCode: ResultCode) {
        // Once categories are on screen, a failed reload leaves them visible instead of showing
        // the error view.
        if (categoryList.isNotEmpty()) {
            return
        }
        errorView?.setErrorState(true, errorCode)
    }

    override fun onScrolledUp() {
    }

    override fun onScrolledDown() {
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clears the cache along with the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
