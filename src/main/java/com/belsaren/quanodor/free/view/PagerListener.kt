package com.belsaren.quanodor.free.view

interface PagerListener {
    fun onTouched()

    fun onPageSelected(position: Int)

    /**
     * isTouching is true while a finger is down on the pager.
     */
    fun onPageScrolled(position: Int, isTouching: Boolean)

    fun onPageScrollStateChanged(state: Int)
}
