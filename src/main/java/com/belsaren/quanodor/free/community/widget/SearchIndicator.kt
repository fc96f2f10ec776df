/*
 * Keeps a radio group and a ViewPager in step by index. Checking the radio button at index i shows
 * page i without animation, and selecting page i checks button i. The order of the radio group's
 * children must therefore match the page order.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.belsaren.quanodor.free.community.R
import kotlinx.android.synthetic.main.layout_community_search_indicator.view.*

class SearchIndicator @JvmOverloads constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	private var viewPager: ViewPager? = null

	private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

		override fun onPageSelected(position: Int) {
			(rg_search_group.getChildAt(position) as RadioButton).isChecked = true

		}
	}

	init {
		LayoutInflater.from(context).inflate(R.layout.layout_community_search_indicator, this)
		rg_search_group.setOnCheckedChangeListener { group, checkedId ->

			for (index in 0 until group.childCount) {
				if (group.getChildAt(index).id == checkedId) {
					viewPager?.setCurrentItem(index, false)
					break
				}
			}
		}
		(rg_search_group.getChildAt(0) as RadioButton).isChecked = true
	}

	fun setViewPager(viewPager: ViewPager) {
		this.viewPager = viewPager
		viewPager.addOnPageChangeListener(pageChangeListener)
	}
}
