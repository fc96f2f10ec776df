package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The post's picture pager. Its adapter (LooperPagerAdapter) pads the pages with copies of the
 * last and first picture and jumps back to the real page, so paging wraps around.
 */
class LooperViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
