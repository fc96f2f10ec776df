/*
 * Hosts a tab strip over a pager of ResourceGridFragment pages, plus an ExceptionLayout that shows
 * loading, empty, error or data states. A caller supplies an EditDisplayAdapter that gives the tab
 * count, tab views, view holders and per-tab data. Each fragment asks the adapter for its data
 * through a ChildAdapterCallback, and the adapter's notify methods reach CollagePagerAdapter
 * through listeners this view installs. setFragmentManager must run before setEditDisplayAdapter,
 * because setupTabs builds nothing without both. Native ad hooks apply only when the adapter is a
 * PhotoAdapter.
 */
package defPackage

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.lite.puzzle.PhotoAdapter
import com.fennomex.camera.lite.puzzle.R
import quanodor.NativeAdBean

class EditDisplayView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr:Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {

    private lateinit var exceptionLayout: ExceptionLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private var fragmentManager: FragmentManager? = null
    /**
     * One fragment per tab, in tab order; it stays null until setupTabs runs.
     */
    private var fragments:ArrayList<ResourceGridFragment>? = null
    /**
     * Target of the adapter's notifications; until it exists they are dropped.
     */
    private var pagerAdapter: CollagePagerAdapter? = null
    private var adapter:EditDisplayAdapter? = null

    /**
     * Each value maps to the ExceptionLayout state of the same name in setEditDisplayStatus.
     */
    enum class EditDisplayStatus {
        LOADING,
        EMPTY,
        EMPTY_NO_TRY,
        ERROR,
        NO_NET,
        DATA
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_edit_display_layout, this)
        val linearLayout: LinearLayout = view.findViewById(R.id.ll_container)
        exceptionLayout = view.findViewById(R.id.exception_layout)
        tabLayout = view.findViewById(R.id.tablayout)
        // The pager is built in code, so it gets a generated id because it has none from layout
        // XML.
        viewPager = ViewPager(context)
        viewPager.id = View.generateViewId()
        viewPager.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        linearLayout.addView(viewPager)
        // The view starts as LOADING and only switches to DATA once setupTabs creates at least one
        // tab.
        setEditDisplayStatus(EditDisplayStatus.LOADING)
        isFillViewport = true
    }

    /**
     * In every method, position is a tab index and index is an item within that tab. The notify
     * methods do nothing until setEditDisplayAdapter installs the listeners.
     */
    abstract class EditDisplayAdapter {
        private var dataChangedListener: EditDisplayDataChangedListener? = null
        private var dataErrorListener: EditDisplayDataErrorListener? = null

        fun setDataErrorListener(editDisplayDataErrorListener: EditDisplayDataErrorListener) {
            this.dataErrorListener = editDisplayDataErrorListener
        }

        fun setDataChangedListener(editDisplayDataChangedListener: EditDisplayDataChangedListener) {
            this.dataChangedListener = editDisplayDataChangedListener
        }

        /**
         * Negative tab positions are ignored; otherwise the page is refreshed without updating
         * ads.
         */
        fun notifyItemChanged(position:Int){
            if (position < 0){
                return
            }
            dataChangedListener?.onDataChanged(position, false)
        }

        fun notifyDataChanged(position: Int, updateAd: Boolean) {
            if (position < 0){
                return
            }
            dataChangedListener?.onDataChanged(position, updateAd)
        }

        /**
         * Unlike the data notifications, this passes any position through unchecked.
         */
        fun notifyStatusChanged(position:Int, statusCode: EditDisplayStatus) {
            dataErrorListener?.onStatusChanged(position, statusCode)
        }

        abstract fun onItemClick(position: Int, index: Int)

        abstract fun bindViewHolder(position: Int, index: Int, viewHolder: RecyclerView.ViewHolder):Unit

        abstract fun getItemCount(position: Int): Int

        abstract fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

        abstract fun getTabView(parent: ViewGroup, position: Int):View

        abstract fun getCount() : Int

         open interface EditDisplayDataChangedListener {
            fun onDataChanged(position:Int, updateAd:Boolean)
         }

        open interface EditDisplayDataErrorListener {
            fun onStatusChanged(position: Int, statusCode:EditDisplayStatus)
        }

        abstract fun loadTab(position: Int)
    }

    /**
     * The listeners are installed before the tabs are built, so a notification sent during setup
     * finds the listener but no pager adapter yet and is ignored.
     */
    fun setEditDisplayAdapter(editDisplayDataAdapter: EditDisplayAdapter) {
        adapter = editDisplayDataAdapter
        adapter?.setDataChangedListener(object: EditDisplayAdapter.EditDisplayDataChangedListener {
            override fun onDataChanged(position: Int, updateAd: Boolean) {
                pagerAdapter?.refreshPage(position, updateAd)
            }
        })
        adapter?.setDataErrorListener(object : EditDisplayAdapter.EditDisplayDataErrorListener {
            override fun onStatusChanged(position: Int, statusCode: EditDisplayStatus) {
                pagerAdapter?.showPageStatus(position, statusCode)
            }
        })
        setupTabs()
    }

    /**
     * getOrNull covers a selected position of -1, which occurs when no tab is selected, and an
     * index past the fragment list.
     */
    fun resumeCurrentTab() {
        if (adapter is PhotoAdapter) {
            val fragment =
                fragments?.getOrNull(tabLayout.selectedTabPosition)
            fragment?.refillAds()
        }
    }

    /**
     * Marks every page's ads as pending so each refills them when it is resumed later.
     */
    fun pauseAllTabs() {
        if (adapter is PhotoAdapter) {
            fragments?.forEach { it.markAdsPending() }
        }
    }

    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    /**
     * With a count of 0 the loop never sets DATA, so the view stays in its previous state while
     * the pager is still attached with no pages.
     */
    private fun setupTabs() {
        if (adapter == null || fragmentManager == null) {
            return
        }
        fragments = arrayListOf()
        val count = adapter?.getCount() ?: 0
        for (i in 0 until count) {
            setEditDisplayStatus(EditDisplayStatus.DATA)
            val fragment = ResourceGridFragment()
            val bundle = Bundle()
            // The fragment reads its tab index from this argument when it passes it back through
            // the callback.
            bundle.putInt("index_id", i)
            fragment.arguments = bundle
            fragment.setChildListener(object : ChildAdapterCallback {
                override fun onChildClick(tabPosition: Int, itemPosition: Int) {
                    adapter?.onItemClick(tabPosition, itemPosition)
                }
                // Adapters that are not a PhotoAdapter report -1 as every item's view type.
                override fun getChildViewType(tabPosition: Int, itemPosition: Int): Int {
                    return if (adapter is PhotoAdapter) {
                        (adapter as PhotoAdapter).getItemType(tabPosition, itemPosition)
                    } else {
                        -1
                    }
                }

                // The two ad methods do nothing unless the adapter is a PhotoAdapter.
                override fun replaceNativeAd(tabPosition: Int, itemPosition: Int, nativeAd: NativeAdBean) {
                    if (adapter is PhotoAdapter) {
                        (adapter as PhotoAdapter).replaceNativeAd(tabPosition, itemPosition,  nativeAd)
                    }
                }

                override fun insertNativeAd(tabPosition: Int, itemPosition: Int, nativeAd: NativeAdBean, notifyChanged: Boolean) {
                    if (adapter is PhotoAdapter) {
                        (adapter as PhotoAdapter).insertNativeAd(tabPosition, itemPosition,  nativeAd, notifyChanged)
                    }
                }


                override fun loadChildData(tabPosition: Int) {
                    adapter?.loadTab(tabPosition)
                }

                override fun bindChildViewHolder(tabPosition: Int, itemPosition: Int, viewHolder: RecyclerView.ViewHolder) {
                    adapter?.bindViewHolder(tabPosition, itemPosition, viewHolder)
                }

                override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return adapter!!.createViewHolder(parent, viewType)
                }

                // With no adapter, a page reports zero items.
                override fun getItemCountFor(tabPosition: Int): Int {
                    return adapter?.getItemCount(tabPosition) ?: 0
                }
            })
            fragments?.add(fragment)
            tabLayout.addTab(tabLayout.newTab())
        }

        // The false argument stops the tabs from being rebuilt automatically when the pager
        // adapter reports changes.
        tabLayout.setupWithViewPager(viewPager, false)
        pagerAdapter = CollagePagerAdapter(fragments!!, fragmentManager!!)
        viewPager.adapter = pagerAdapter

        // Custom tab views are assigned after setupWithViewPager, because that call replaces the
        // tabs added in the loop with ones built from the pager adapter.
        for (i in 0 until count) {
            tabLayout.getTabAt(i)?.customView = adapter?.getTabView(tabLayout, i)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) { }
            override fun onTabUnselected(tab: TabLayout.Tab?) { }
            // Switching tabs marks every page's ads as pending and then refills only the newly
            // selected page.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                fragments?.forEach { it.markAdsPending() }
                resumeCurrentTab()
            }

        })
    }

    /**
     * A reload tap switches the exception layout to LOADING first, then passes this view to the
     * caller's listener.
     */
    fun setReloadOnclickListener(onClickListener: OnClickListener) {
        exceptionLayout.setReloadOnclickListener(object:ExceptionLayout.ReloadOnclickListener{
            override fun onReloadOnclick() {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
                onClickListener.onClick(this@EditDisplayView)
            }
        })
    }

    /**
     * Converts this view's status into the matching ExceptionLayout state.
     */
    fun setEditDisplayStatus(statusCode: EditDisplayStatus) {
        when(statusCode) {
            EditDisplayStatus.LOADING -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING)
            EditDisplayStatus.EMPTY -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY)
            EditDisplayStatus.EMPTY_NO_TRY -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
            EditDisplayStatus.ERROR -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.ERROR)
            EditDisplayStatus.NO_NET -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
            EditDisplayStatus.DATA -> exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA)
        }
    }


}
