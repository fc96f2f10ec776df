/*
 * Adds no members, so implementers supply the ViewPager page-change callbacks themselves.
 */
package quanodor

import androidx.viewpager.widget.ViewPager

interface PageChangeListener : ViewPager.OnPageChangeListener
