/*
 * Builds a looping page adapter. For more than one item, it stores the list padded with a copy of
 * the last item in front and a copy of the first item at the end, and it creates every page view
 * up front. When the pager settles on either padding page, it jumps without animation to the
 * matching real page, so swiping keeps wrapping.
 */
package com.belsaren.quanodor.free.community.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

abstract class LooperPagerAdapter<T>(private val viewPager: LooperViewPager?) : PagerAdapter(), ViewPager.OnPageChangeListener {
	private val views = mutableListOf<View>()
	private val items = mutableListOf<T>()
	private var pageSelectedCallback: ((Int) -> Unit)? = null

	private var currentPosition = 0

	fun setPageSelectedCallback(callback: ((Int) -> Unit)?) {
		this.pageSelectedCallback = callback
	}

	fun setItems(data: List<T>) {
		if (data.isEmpty()) return
		items.clear()
		views.clear()
		if (data.size > 1) {
			// Pad with the last item in front and the first item at the end so paging can wrap around
			items.add(0, data.last())
			items.addAll(data)
			items.add(data.first())
			var i = 0
			// Maps each padded slot to its index in data. For data A,B,C the items are C,A,B,C,A,
			// size 5, which gives positions 2,0,1,2,0.
			for (item in items) {
				val index = i++
				val position = if (index == 0) {
					items.size - 3
				} else if (index == items.lastIndex) {
					0
				} else {
					index - 1
				}
				views.add(createView(position, item))
			}
		} else {
			items.addAll(data)
			views.add(createView(0, items.first()))
		}
		currentPosition = 1
	}

	abstract fun createView(position: Int, item: T): View

	override fun isViewFromObject(view: View, obj: Any): Boolean {
		return view == obj
	}

	override fun getCount(): Int {
		return views.size
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		container.addView(views[position])
		return views[position]
	}

	override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
		container.removeView(views[position])
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
	}

	/**
	 * Stores the padded index and reports only inner pages. For n items the callback therefore
	 * gets values from 1 to n, not a zero-based data index.
	 */
	override fun onPageSelected(position: Int) {
		currentPosition = position
		if (currentPosition > 0 && currentPosition < views.size - 1) {
			pageSelectedCallback?.invoke(currentPosition)
		}
	}

	override fun onPageScrollStateChanged(state: Int) {
		when (state) {
			ViewPager.SCROLL_STATE_IDLE -> {
				// With 5 views, settling on 0 jumps to 3 and settling on 4 jumps to 1, and both of
				// those are real copies.
				if (currentPosition == 0) {
					viewPager?.setCurrentItem(views.size - 2, false)
				} else if (currentPosition == views.lastIndex) {
					viewPager?.setCurrentItem(1, false)
				}
			}
		}

	}

}
