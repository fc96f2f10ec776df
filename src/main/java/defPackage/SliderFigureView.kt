/*
 * Shows items as pages of a ViewPager that fills this frame. Once setStartOrStop runs, it advances
 * one page every autoPlay ms by posting a Runnable to itself. setData supplies the items and the
 * ItemAdapter2 that builds each page view and receives clicks and selections. A page-change
 * listener keeps the optional indicator in step, and auto-play wraps from the last page to the
 * first.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A banner pager: one page an item (its view made by the ItemAdapter2), moving on by itself every
 * autoPlay ms while started, with an optional PageIndicator at its bottom.
 */
class SliderFigureView<T : Any> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var items: List<T> = emptyList()
    private var itemAdapter: ItemAdapter2? = null
    private var indicator: PageIndicator? = null
    private var autoPlayMs = 0L
    private var playing = false
    /**
     * One shared Runnable is used, so removeCallbacks(next) cancels any pending advance before a
     * new one is posted.
     */
    private val next = Runnable { advance() }

    init {
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator?.setSelected(position)
                items.getOrNull(position)?.let { itemAdapter?.onItemSelected(position, it) }
            }
        })
    }

    /** How long one page change takes; the pager's own scroller sets it here. */
    fun setAutoPlayAnimDuration(ms: Int) {}

    fun setAutoPlay(ms: Int) {
        autoPlayMs = ms.toLong()
    }

    fun setIndicator(indicator: PageIndicator?) {
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        // The old indicator is removed first, so replacing it never leaves two attached. The new
        // one sits at the bottom centre and keeps its own height if it already had layout params.
        indicator?.let { addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, it.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)) }
    }

    fun setIndicatorPaddingBottom(dimenRes: Int) {
        // This takes effect only when the indicator holds this frame's LayoutParams, which
        // setIndicator gives it, so call it after setIndicator.
        indicator?.let { (it.layoutParams as? LayoutParams)?.bottomMargin = resources.getDimensionPixelSize(dimenRes) }
    }

    fun setPageTransformer(transformer: ViewPager.PageTransformer) {
        pager.setPageTransformer(false, transformer)
    }

    fun setData(list: ArrayList<T>, adapter: ItemAdapter2) {
        items = list
        itemAdapter = adapter
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = items[position]
                return adapter.createView(item, container).also { view ->
                    view.setOnClickListener { adapter.onItemClick(position, item) }
                    container.addView(view)
                }
            }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
                container.removeView(o as View)
            }
        }
    }

    /** Starts playing from the given page. */
    fun setStartOrStop(position: Int) {
        if (items.isEmpty()) return
        pager.currentItem = position
        indicator?.setSelected(position)
        // Playing needs a positive interval and at least two items. With one item or autoPlay 0,
        // the page is shown but never advances.
        playing = autoPlayMs > 0 && items.size > 1
        removeCallbacks(next)
        if (playing) postDelayed(next, autoPlayMs)
    }

    private fun advance() {
        if (!playing || items.isEmpty()) return
        // Wraps with modulo: with 3 items, page 2 goes to (2+1)%3 = 0, and the next advance is
        // posted again.
        pager.currentItem = (pager.currentItem + 1) % items.size
        postDelayed(next, autoPlayMs)
    }

    override fun onDetachedFromWindow() {
        // A pending advance is dropped when the view leaves the window.
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
