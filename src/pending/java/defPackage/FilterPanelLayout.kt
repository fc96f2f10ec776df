/*
 * A camera filter panel: a collapsed shutter button that, when expanded, shrinks and reveals a
 * category list above a filter pager, keeping the two in step and committing the filter under
 * focus. FilterManager holds the filter list and the selected index and id, and the pagers,
 * adapter and callbacks all read and write it. The categoryScrolling and pagerScrolling flags stop
 * the two scrolling views from driving each other in a loop, and expanded makes most pager
 * callbacks do nothing while collapsed. Filters that are not yet available are downloaded through
 * filterManager with this panel as listener, and onFilterApplied and onFilterChanged route results
 * through onFilterSelected.
 */
package defPackage

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.camera.lite.business.filter.Filter
import com.camera.lite.business.filter.FilterLibrary
import com.belsaren.quanodor.free.view.FilterViewPager
import com.belsaren.quanodor.free.view.PagerListener
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.utils.ScreenUtils2
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.android.synthetic.main.filter_view.view.*
import org.n.account.ui.component.widget.CircleImageView
import quanodor.FilterPagerAdapter
import quanodor.ImageLoader

/**
 * Implements FilterSelectionListener so that downloads started with this view as listener report
 * back here.
 */
class FilterPanelLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs),
    FilterSelectionListener {
    /**
     * Receives panel events: onShow, onHide, onReset, onFilterPreview and onFilterCommit.
     */
    var mListener: FilterOperationListener? = null
    /**
     * Receives the forwarded progress-bar events and the selected filter's percent scaled by 100.
     */
    private var valueChangeListener: PagerCallback? = null
    /**
     * Source of the filter list and selection; loadFilters rebuilds the category names and the
     * adapter from it.
     */
    private val filterManager = FilterManager()

    /**
     * Replaced on each successful loadFilters and reattached to vp_filter_list by showFilterPanel.
     */
    private var adapter: FilterPagerAdapter? = null
    private val density: Float = ScreenUtils2.getDensity(context)
    /**
     * For example, a density of 1000 gives margins of 110 and 80, shutter sizes of 200 and 140,
     * and a reset size of 120. toInt() truncates the fractional part.
     */
    private val bottomMarginLarge: Int = (density * .11f).toInt()
    private val bottomMarginSmall: Int = (density * .08f).toInt()
    private val shutterSizeLarge: Int = (density * .2f).toInt()
    private val shutterSizeSmall: Int = (density * .14f).toInt()
    private val resetSize: Int = (density * .12f).toInt()

    /**
     * True from expand until collapse; pager callbacks and the slide-in end check it, so events
     * that arrive after a collapse change nothing.
     */
    private var expanded = false
    // set while the category list scrolls itself, so pager changes don't move it again
    private var categoryScrolling = false
    // set while the filter pager is dragged or jumped to directly
    private var pagerScrolling = false

    /**
     * Starts collapsed: only v_shutter_none is visible, and the shutter has its large size and
     * margin, which expand animates to the small values.
     */
    init {
        LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.filter_view, this)

        vp_cate_list?.visibility = View.INVISIBLE
        vp_filter_list?.visibility = View.INVISIBLE
        iv_filter_reset?.visibility = View.INVISIBLE
        v_shutter_progress?.visibility = View.INVISIBLE
        pb_filter_progress?.visibility = View.INVISIBLE
        v_shutter_none?.visibility = View.VISIBLE
        iv_shutter_filter?.visibility = View.INVISIBLE

        fl_shutter?.let { shutter ->
            shutter.layoutParams = (fl_shutter.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.bottomMargin = bottomMarginLarge
                it.height = shutterSizeLarge
                it.width = shutterSizeLarge
            }
        }

        iv_filter_reset?.let { reset ->
            reset.layoutParams = (iv_filter_reset.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.bottomMargin = 0
                it.height = resetSize
                it.width = resetSize
            }
        }
        // Must follow inflation, since every listener is set on an inflated view.
        bindListeners()
        // While category filters wait unloaded, loading waits until the first expand, which loads
        // when hasUnloadedCategoryFilters() holds.
        if (!filterManager.hasUnloadedCategoryFilters()) {
            loadFilters()
        }
    }

    private fun bindListeners() {
        // Progress events are forwarded; a scroll also applies intensity for the current category,
        // or for -1 when the category list is absent.
        pb_filter_progress?.setProgressListener(object : PagerCallback {
            override fun onClose() {
                valueChangeListener?.onClose()
            }

            override fun onPageSelected(position: Int) {
                valueChangeListener?.onPageSelected(position)
            }

            override fun onPageScrolled(position: Int) {
                val categoryIndex = vp_cate_list?.currentItem ?: -1
                filterManager.applyIntensity(position, categoryIndex)
                valueChangeListener?.onPageScrolled(position)
            }
        })

        v_shutter_none?.setOnClickListener {
            mListener?.onShow()
        }

        // Goes through onFilterClick, which retries a failed download when expanded and otherwise
        // asks the host to show.
        iv_shutter_filter?.setOnClickListener {
            onFilterClick(filterManager.getSelectedIndex())
        }
        // onSelect moves the filter pager to the chosen category, onScroll scrolls the category
        // list, and onDismiss locks category scrolling.
        vp_cate_list?.setMListener(object : SheetCallback {
            override fun onDismiss() {
                categoryScrolling = true
            }
            override fun onSelect(position: Int) {
                scrollFilterPager(position)
                // Cleared only after scrollFilterPager has checked it, so one pager-driven change
                // skips a single pager jump.
                pagerScrolling = false
            }
            override fun onScroll(position: Int) {
                scrollCategoryTo(position)
            }
        })

        iv_filter_reset?.setOnClickListener {
            // Item 0 then arrives through onPageSelected and is committed if expanded.
            vp_filter_list?.setCurrentItem(0)
        }

        vp_filter_list?.setListener(object : PagerListener {
            override fun onTouched() {
                pagerScrolling = true
            }

            override fun onPageScrolled(position: Int, isTouching: Boolean) {
                // Scroll events while collapsed neither move the category list nor select.
                if (!expanded) return
                if(!categoryScrolling) {
                    scrollCategoryPager(position)
                    // changeFocus true: selectFilter skips an unchanged index, and applyFilter
                    // does not start a download.
                    selectFilter(position, true)
                }
            }

            override fun onPageSelected(position: Int) {
                if (!expanded) return
                scrollCategoryPager(position)
                // A settled page commits with changeFocus false, so an unavailable filter starts
                // downloading here.
                selectFilter(position, false)
                adapter?.notifyDataSetChanged()
            }

            override fun onPageScrollStateChanged(i: Int) {
                // State 0 releases the category lock set by onDismiss or scrollCategoryTo.
                if (i == 0) {
                    categoryScrolling = false
                }
            }
        })
    }


    /**
     * The panel's loadFilters refreshes from filterManager before filterManager.loadFilters runs.
     */
    fun reload() {
        loadFilters()
        filterManager.loadFilters()
    }

    /**
     * -1 is ignored. Otherwise selects by id, rebuilds, updates the shutter, and previews the
     * filter only if it has a non-empty online path, is found locally, or has fromSource 0.
     */
    fun setCurrent(value: Int) {
        if(value == -1) return
        filterManager.setSelectedId(value)
        loadFilters()
        updateShutterPreview()
        val filter = filterManager.getSelectedFilter()
        if (filter != null) {
            val needApply = filter.onLineFilterPath?.isNotEmpty() ?: false
            || FilterLibrary.FilterHelper.findLocalFilter(filter) != null || filter.fromSource == 0
            if (needApply) {
                mListener?.onFilterPreview(filter)
                // toInt() truncates: a percent of 0.755 gives 75.5 and reports 75.
                valueChangeListener?.onPageSelected((filter.percent * 100).toInt())
            }
        }
    }

    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    fun setProgressBackground(bgType: Int) {
        when (bgType) {
            // Type 1 gives the primary background, 2 the secondary, and any other value leaves it
            // unchanged.
            1 -> pb_filter_progress?.applyPrimaryBackground()
            2 -> pb_filter_progress?.applySecondaryBackground()
            else -> {
            }
        }
    }

    fun setValueChangeListener(l: PagerCallback) {
        valueChangeListener = l
    }

    /**
     * Returns false if it collapsed the panel, and true if the panel was already collapsed.
     */
    fun tryCollapse(): Boolean {
        if (expanded) {
            collapse()
            return false
        }
        return true
    }

    /**
     * With no filters the panel collapses and the previous adapter stays attached.
     */
    private fun loadFilters() {
        filterManager.refreshFilters()
        if (filterManager.isEmpty()) {
            collapse()
            return
        }
        vp_cate_list?.setData(filterManager.getFilterNames())
        adapter = FilterPagerAdapter(filterManager)
        // Item clicks jump the pager directly; long clicks go to onFilterClick.
        adapter?.setOnItemClick { pos -> setFilterPagerItem(pos) }
        adapter?.setOnItemLongClick { pos -> onFilterClick(pos) }
        vp_filter_list?.adapter = adapter
    }

    /**
     * Moves the filter pager to the first filter of the given category, except when the pager
     * caused the change and the focused category already contains the selection.
     */
    private fun scrollFilterPager(position: Int) {
        val focused = vp_cate_list?.currentItem ?: -1
        if (pagerScrolling && filterManager.containsSelected(focused)) {
            return
        }
        val target = filterManager.getCategoryStart(position)
        // A negative start leaves the pager where it is.
        if (target > -1) {
            vp_filter_list?.setCurrentItem(target, true)
        }
    }

    /**
     * Moves the category list to the category of filter position, unless it is locked or already
     * there.
     */
    private fun scrollCategoryPager(position: Int) {
        if (categoryScrolling) return
        val cate = filterManager.findCategoryOf(position)
        if(cate > -1 && cate != vp_cate_list?.currentItem) {
            vp_cate_list?.smoothScrollToPosition(cate)
        }
    }

    /**
     * A repeat call does nothing. Deferred filters load first, then the shutter animates from
     * large to small and the panel is shown.
     */
    private fun expand() {
        if (expanded) {
            return
        }

        // Set before the animation: a collapse during it clears the flag, and showFilterPanel then
        // returns early.
        expanded = true

        if (filterManager.hasUnloadedCategoryFilters()) {
            loadFilters()
        }

        ShutterAnimator.buildAnimation(
            fl_shutter,
            shutterSizeLarge,
            shutterSizeSmall,
            bottomMarginLarge,
            bottomMarginSmall
        ) {
            showFilterPanel()
        }
    }

    private fun showFilterPanel() {
        if (!expanded) return
        vp_filter_list?.adapter = adapter
        showFilterList()
        applyCurrentFilter()


        // With the selected index at 0 or below the category list is gone; otherwise it slides in.
        // The shutter filter image is gone in both cases.
        if (filterManager.getSelectedIndex() <= 0) {
            vp_cate_list?.visibility = View.GONE
            iv_shutter_filter?.visibility = View.GONE
        } else {
            vp_cate_list?.visibility = View.VISIBLE
            iv_shutter_filter?.visibility = View.GONE

            vp_cate_list?.animation = AnimationUtils.loadAnimation(context, com.ellevan.edit.R.anim.slide_right_in)

        }
        v_shutter_none?.visibility = View.GONE
        v_shutter_progress?.visibility = View.INVISIBLE
        // When the slide-in ends, unless collapsed meanwhile, the list is positioned again, the
        // selected filter is committed with changeFocus false, and the host gets onReset.
        vp_filter_list?.also {
            it.animation = AnimationUtils.loadAnimation(context, com.ellevan.edit.R.anim.slide_right_in)
            (it.animation as Animation).setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    if (!expanded) return
                    vp_cate_list?.clearAnimation()

                    showFilterList()
                    selectFilter(filterManager.getSelectedIndex(), false)
                    mListener?.onReset()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Only for an index above 0, and only for a filter that is not new with sortOrder 100, the
     * adapter item is updated without the flag set.
     */
    private fun applyCurrentFilter() {
        if (filterManager.getSelectedIndex() <= 0) return
        filterManager.getSelectedFilter()?.also { filter ->
            if (!filter.isNew && filter.sortOrder == 100) {
                adapter?.updateFilter(filterManager.getSelectedIndex(), filter, false)
            }
        }
    }

    /**
     * Jumps to the selected index, then refreshes every adapter item.
     */
    private fun showFilterList() {
        vp_filter_list?.also {
            it.clearAnimation()
            it.visibility = View.VISIBLE
            it.setMargin()
            it.setCurrentItem(filterManager.getSelectedIndex())
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The flag is cleared first so pending callbacks stop; the panel views are hidden and the
     * shutter shows the selection before it animates from small to large.
     */
    private fun collapse() {
        if (!expanded) return

        expanded = false
        vp_cate_list?.also {
            it.clearAnimation()
            it.visibility = View.INVISIBLE
        }

        vp_filter_list?.also {
            it.clearAnimation()
            it.visibility = View.INVISIBLE
        }

        pb_filter_progress?.visibility = View.INVISIBLE
        iv_filter_reset?.visibility = View.INVISIBLE
        updateShutterPreview()

        ShutterAnimator.buildAnimation(
            fl_shutter,
            shutterSizeSmall,
            shutterSizeLarge,
            bottomMarginSmall,
            bottomMarginLarge
        ) {
            mListener?.onHide()
        }
    }


    /**
     * Picks the collapsed shutter face in order: no filter or "Original" shows v_shutter_none,
     * fromSource 0 loads an asset preview, LOADING or RETRY shows the preview plus progress,
     * FAILED shows none, and any other state shows the preview.
     */
    private fun updateShutterPreview() {
        val filter = filterManager.getSelectedFilter()
        if (filter == null || "Original" == filter.filterName) {
            v_shutter_none?.visibility = View.VISIBLE
            return
        }
        if(filter.fromSource == 0) {
            // bundled filter: preview comes from the app assets
            v_shutter_progress?.visibility = View.GONE
            iv_shutter_filter?.let {
                it.visibility = View.VISIBLE
                // For a previewUrl of "a/b.png" the path passed on is "/android_asset/a/b.png".
                val nmm = Uri.parse("file:///android_asset/" + filter.previewUrl)
                GlideImageLoader.loadImageOrResource(it, nmm.path)
            }
           
        } else if (filter.downloadState == Filter.FilterDownloadState.LOADING
            || filter.downloadState == Filter.FilterDownloadState.RETRY
        ) {
            iv_shutter_filter?.visibility = View.VISIBLE
            ImageLoader.loadImage(filter.previewUrl, iv_shutter_filter)
            iv_shutter_filter.let {
                v_shutter_progress?.also { progress ->
                    progress.visibility = View.VISIBLE
                    // The progress shown is the filter's sortOrder.
                    progress.setProgress(filter.sortOrder)
                }
            }
        } else if (filter.downloadState == Filter.FilterDownloadState.FAILED) {
            iv_shutter_filter?.visibility = View.GONE
            ImageLoader.loadImage(filter.previewUrl, iv_shutter_filter)
            v_shutter_none?.visibility = View.VISIBLE

        } else {
            iv_shutter_filter?.visibility = View.VISIBLE
            ImageLoader.loadImage(filter.previewUrl, iv_shutter_filter)
            // Progress stays as it was only when sortOrder is 100.
            if (filter.sortOrder != 100) {
                v_shutter_progress?.visibility = View.GONE
            }
        }
    }

    /**
     * Locks the category list until the filter pager reports state 0, so pager events don't scroll
     * it back meanwhile.
     */
    private fun scrollCategoryTo(position: Int) {
        if(vp_cate_list?.currentItem == position) return
        categoryScrolling = true
        vp_cate_list?.smoothScrollToPosition(position)
    }

    /**
     * An unanimated jump marked as pager-driven, so the category selection that follows can skip
     * moving the pager.
     */
    private fun setFilterPagerItem(pos: Int) {
        pagerScrolling = true
        vp_filter_list?.setCurrentItem(pos, false)
    }

    /**
     * Positions out of range are ignored by getOrNull. LOADING or RETRY shows a toast; FAILED
     * retries when expanded and otherwise asks the host to show; any other state asks the host to
     * show.
     */
    private fun onFilterClick(pos: Int) {
        filterManager.getFilters().getOrNull(pos)?.also { filter ->
            if(filter.downloadState == Filter.FilterDownloadState.LOADING || filter.downloadState == Filter.FilterDownloadState.RETRY) {
                ToastUtils2.show(context, com.camera.menu.R.string.store_downloading)
            } else if (filter.downloadState == Filter.FilterDownloadState.FAILED) {
                if (expanded) {
                    // The retry resets the state like a new download and reports the commit with
                    // changeFocus false.
                    filter.downloadState = Filter.FilterDownloadState.RETRY
                    filter.isNew = true
                    filter.sortOrder = 0
                    filterManager.downloadAndApplyFilter(context, filter, this)
                    mListener?.onFilterCommit(filter, pos, false, expanded)
                } else {
                    mListener?.onShow()
                }
            } else {
                mListener?.onShow()
            }
        }
    }

    /**
     * With changeFocus true an unchanged index is skipped, so repeated scroll events don't commit
     * again. Otherwise the index is stored, the filter applied, and the commit reported.
     */
    private fun selectFilter(pos: Int, changeFocus: Boolean) {

        if (changeFocus && filterManager.getSelectedIndex() == pos) {
            return
        }

        filterManager.setSelectedIndex(pos)
        val filter = filterManager.getSelectedFilter()

        if (filter != null) {
            applyFilter(filter, changeFocus)
            mListener?.onFilterCommit(filter, pos, changeFocus, expanded)

        }
    }

    /**
     * Branches are checked in order: "Original", FAILED, LOADING with sortOrder below 100,
     * available (non-empty online path, found locally, or fromSource 0), and otherwise not yet
     * available. Failed and still-loading filters preview the default filter.
     */
    private fun applyFilter(filter: Filter, changeFocus: Boolean) {

        filterManager.setSelectedId(filter.filterId)

        if ("Original" == filter.filterName) {
            vp_cate_list?.visibility = View.INVISIBLE
            pb_filter_progress?.visibility = View.INVISIBLE
            iv_filter_reset?.visibility = View.INVISIBLE
            mListener?.onFilterPreview(filter)
        } else if (filter.downloadState == Filter.FilterDownloadState.FAILED) {
            pb_filter_progress?.visibility = View.INVISIBLE
            iv_filter_reset?.visibility = View.INVISIBLE
            vp_cate_list?.visibility = View.VISIBLE
            mListener?.onFilterPreview(FilterLibrary.FilterHelper.getDefaultFilter())
        } else if (filter.downloadState == Filter.FilterDownloadState.LOADING && filter.sortOrder < 100) {
            pb_filter_progress?.visibility = View.INVISIBLE
            iv_filter_reset?.visibility = View.INVISIBLE
            vp_cate_list?.visibility = View.VISIBLE
            mListener?.onFilterPreview(FilterLibrary.FilterHelper.getDefaultFilter())
        } else if ((!filter.onLineFilterPath.isNullOrEmpty()) || FilterLibrary.FilterHelper.findLocalFilter(filter) != null || filter.fromSource == 0) {
            pb_filter_progress?.also {
                it.visibility = View.VISIBLE
                // A percent of 0.5 sets the bar to 50.
                it.setProgress(filter.percent * 100)
                it.refresh()
            }
            iv_filter_reset?.visibility = View.VISIBLE
            // A local or bundled filter with a null online path shows the bar but gets no preview
            // call here.
            if (filter.onLineFilterPath != null) {
                mListener?.onFilterPreview(filter)
            }
            vp_cate_list?.visibility = View.VISIBLE
        } else {
            // filter is not available yet: start the download unless only the focus moved
            vp_cate_list?.visibility = View.VISIBLE
            iv_filter_reset?.visibility = View.INVISIBLE
            // Only a committed selection downloads; a focus change just shows the category list.
            if (!changeFocus) {
                filter.downloadState = Filter.FilterDownloadState.LOADING
                filter.isNew = true
                filter.sortOrder = 0
                pb_filter_progress?.also {
                    it.visibility = View.INVISIBLE
                    it.setProgress(filter.percent * 100)
                }
                filterManager.downloadAndApplyFilter(context, filter, this)
                mListener?.onFilterPreview(FilterLibrary.FilterHelper.getDefaultFilter())
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Loading is cancelled before the superclass detaches the view.
        filterManager.cancelLoading()
        super.onDetachedFromWindow()
    }

    /**
     * Unknown filters are ignored. The stored copy and adapter item are replaced; while collapsed
     * the shutter progress follows sortOrder. If this filter is selected, an expanded panel
     * commits it again and a collapsed one refreshes the shutter.
     */
    override fun onFilterSelected(filter: Filter) {
        var index = filterManager.indexOfFilter(filter)
        if (index == -1) return

        filterManager.getFilters()[index] = filter
        adapter?.updateFilter(index, filter, true)

        if (!expanded) {
            v_shutter_progress?.setProgress(filter.sortOrder)
        }

        if (filterManager.getSelectedIndex() == index && expanded) {
            if (filter.downloadState == Filter.FilterDownloadState.FAILED) {
                v_shutter_progress?.visibility = View.GONE
            }
            selectFilter(filterManager.getSelectedIndex(), false)

        } else if (filterManager.getSelectedIndex() == index && !expanded) {
            updateShutterPreview()
            if (filter.downloadState == Filter.FilterDownloadState.FAILED) {
                v_shutter_progress?.visibility = View.GONE
                v_shutter_none?.visibility = View.VISIBLE
                iv_shutter_filter.visibility = View.GONE
            } else if (filter.downloadState == Filter.FilterDownloadState.SUCCESS && filter.onLineFilterPath != null) {
                mListener?.onFilterPreview(filter)
                valueChangeListener?.onPageSelected((filter.percent * 100).toInt())
            }
        }
    }

    /**
     * A failure shows a toast; a non-null filter is then marked FAILED, not new, with sortOrder 0,
     * and handled like any result.
     */
    override fun onFilterChanged(filter: Filter?) {
        ToastUtils2.show(context, com.camera.menu.R.string.please_try_again_later)

        filter?.also {
            it.isNew = false
            it.sortOrder = 0
            it.downloadState = Filter.FilterDownloadState.FAILED
            onFilterSelected(it)
        }
    }

    /**
     * Success marks the filter SUCCESS, not new, with sortOrder 0 before onFilterSelected handles
     * it.
     */
    override fun onFilterApplied(filter: Filter) {

        filter.isNew = false
        filter.sortOrder = 0
        filter.downloadState = Filter.FilterDownloadState.SUCCESS
        onFilterSelected(filter)
    }
}
