/*
 * Shows one store category as a TabLayout of subcategory tabs over a ViewPager with one
 * SolidStoreTopicFragment page per entry in the category list. onCreate parses the category,
 * source label and deep-link subcategory id from the arguments. onCreateContent then builds the
 * child pages before initViews attaches the pager adapter, styles each tab and jumps to the
 * deep-linked page, so the arguments must be parsed first. The childFragments and selectedChild
 * state is shared with the Callback2 and StoreListener methods, which forward execute calls,
 * exposure reporting and download updates to the pages.
 */
package com.fennomex.camera.lite.store.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.base.BaseFragment2
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.lite.store.DownLoadMessage
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.utils.ClickUtils
import defPackage.ClassifyNavigator
import quanodor.SolidCategoryInfo
import quanodor.StoreListener
import quanodor.StoreScrollListener
import quanodor.UploadAnalytics

/**
 * Category fragment that contains TabLayout and ViewPager with child topic fragments
 */
class StoreCategoryFragment : BaseFragment2(), Callback2, StoreListener {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    private var uploadBanner: View? = null

    private var categoryInfo: SolidCategoryInfo? = null
    private var formSource: String? = null
    /**
     * One page per category list entry, in list order; pager positions index straight into this
     * list.
     */
    private val childFragments = ArrayList<SolidStoreTopicFragment>()
    /**
     * The page whose exposure onRefresh reports.
     */
    private var selectedChild: SolidStoreTopicFragment? = null
    private var scrollListener: StoreScrollListener? = null
    private var cachedViews: HashMap<Int, View>? = null
    /**
     * -1 means no deep-link subcategory; scrollToDeepLinkTab ignores any value of 0 or less.
     */
    private var deepLinkTwoId: Int = -1

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments(arguments)
    }

    override fun onCreateContent(bundle: android.os.Bundle?) {
        super.onCreateContent(bundle)
        setContentLayout(R.layout.fragment_solid_store_category)
        buildChildFragments()
        initViews()
    }

    private fun parseArguments(args: android.os.Bundle?) {
        args?.apply {
            // A value that is not a SolidCategoryInfo is ignored, which leaves categoryInfo null
            // and gives the pager a count of 0.
            val parsedCategory = getSerializable("categoryInfo")
            if (parsedCategory is SolidCategoryInfo) {
                categoryInfo = parsedCategory
            }
            // A missing key yields -1, so no page is preselected.
            deepLinkTwoId = getInt("deep_link_two_id", -1)
            getString("form_source")?.let { formSource = it }
        }
    }

    override fun execute() {
        // Without a pager there is nothing to execute; the current item is used as an index into
        // childFragments.
        val position = viewPager?.currentItem ?: return
        if (childFragments.isEmpty()) return
        childFragments[position].execute()
    }

    private fun initViews() {
        tabLayout = findView(R.id.store_top_menu) as TabLayout?
        viewPager = findView(R.id.store_view_pager) as ViewPager?
        uploadBanner = findView(R.id.solid_store_upload_banner)

        (findView(R.id.titlebar_left) as ImageView?)?.setOnClickListener {
            activity?.finish()
        }

        // Setup TabLayout with ViewPager
        tabLayout?.setupWithViewPager(viewPager)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Keeps selectedChild in step with the visible page so onRefresh reports exposure
                // for that page.
                selectedChild = childFragments[position]
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Setup with a FragmentStatePagerAdapter
        if (viewPager?.adapter == null) {
            viewPager?.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // safety: build if empty
                    if (childFragments.isEmpty()) {
                        // Rebuilds the pages if the list is empty, so the position can still be
                        // looked up.
                        buildChildFragments()
                    }
                    return childFragments[position]
                }

                // The count follows the same category list that childFragments is built from, so
                // pager positions and list indices line up.
                override fun getCount(): Int = categoryInfo?.list?.size ?: 0
            }

            // Create custom tab views for each category
            val shapeResIds = resources.obtainTypedArray(R.array.tab_bg_shape_array)
            // The tab count is read after the adapter is set, and custom views go onto whatever
            // tabs the TabLayout holds at this point.
            val tabCount = tabLayout!!.tabCount
            for (i in 0 until tabCount) {
                // Tab i takes the name of list entry i; the !! throws if the entry or its name is
                // missing.
                val categoryName = categoryInfo?.list?.get(i)?.classifyName!!
                val tabView = createTabView(tabLayout!!, categoryName)
                // Backgrounds cycle through the shape array: with 3 shapes, tab 4 uses 4 % 3 = 1,
                // which is the second shape.
                tabView.setBackgroundResource(shapeResIds.getResourceId(i % shapeResIds.length(), 0))
                tabLayout?.getTabAt(i)?.customView = tabView
            }
            // The TypedArray is recycled once all tabs have been styled.
            shapeResIds.recycle()
        }
        initUploadBanner()
        scrollToDeepLinkTab()
    }

    private fun initUploadBanner() {
        // The banner is made visible only for classify id 800000; the click handler below is
        // attached in every case.
        if (categoryInfo?.classifyId == 800000) {
            uploadBanner?.visibility = View.VISIBLE
        }
        uploadBanner?.setOnClickListener {
            // The upload entrance is reported and the classify page opened with source store_page
            // only when ClickUtils.isClickAllowed returns true.
            if (ClickUtils.isClickAllowed()) {
                UploadAnalytics.reportContainer("material_upload_entrance", formSource)
                activity?.let { fragmentActivity ->
                    ClassifyNavigator.openClassify(fragmentActivity, "store_page", -1)
                }
            }
        }
    }

    private fun scrollToDeepLinkTab() {
        if (deepLinkTwoId <= 0) return
        // indexOfLast picks the last matching subcategory: ids [5, 9, 9] with a target of 9 give
        // position 2, and no match gives -1.
        val targetPosition = categoryInfo?.list?.indexOfLast { it.classifyId == deepLinkTwoId } ?: -1
        if (targetPosition > -1) {
            // false switches to the page without the scroll animation.
            viewPager?.setCurrentItem(targetPosition, false)
        }
    }

    private fun createTabView(tabLayout: TabLayout, categoryName: String): View {
        // Inflated with the TabLayout as the parent for layout params but not attached to it; the
        // caller installs it as the tab's custom view.
        val tabView = LayoutInflater.from(context).inflate(R.layout.store_child_tab_view, tabLayout, false)
        val titleTextView = tabView.findViewById<TextView>(R.id.tv_tab_title)
        titleTextView.text = categoryName
        return tabView
    }

    private fun buildChildFragments() {
        // Clearing first stops a repeated build from appending duplicate pages.
        childFragments.clear()
        categoryInfo?.list?.forEachIndexed { index, twoCategory ->
            val fragment = TopicFragmentFactory.newInstance(categoryInfo?.classifyId,
                twoCategory.classifyId,
                getCategoryName(twoCategory),
                formSource,index)
            // Each page gets whatever scrollListener holds now, so setScrollListener has to be
            // called before onCreateContent for the pages to receive it.
            fragment.setChangeListener(scrollListener)
            // When onCreateContent calls this, tabLayout has not been looked up yet, so the safe
            // call adds no tab at that point.
            tabLayout?.addTab(tabLayout!!.newTab())
            childFragments.add(fragment)
            // The first page is selected up front so onRefresh has a target before any page change
            // is reported.
            if (index == 0) selectedChild = fragment
        }
    }

    private fun getCategoryName(twoCategory: SolidCategoryInfo?): String? {
        return twoCategory?.classifyName
    }

    override fun onRefresh() {

        // Exposure is reported only when a category was parsed from the arguments.
        categoryInfo?.let {
            selectedChild?.reportExposure()
        }
    }

    override fun onStoreSelected(downLoadMessage: DownLoadMessage) {
        // The download message goes to every page, not only the selected one.
        childFragments.forEach { fragment -> fragment.updateDownload(downLoadMessage) }
    }

    fun setScrollListener(storeScrollListener: StoreScrollListener) {
        this.scrollListener = storeScrollListener
    }

    /**
     * Clear cached views
     */
    fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * Clean up resources in onDestroyView()
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
        // Releases the TabLayout reference along with the destroyed view.
        tabLayout = null
    }
}
