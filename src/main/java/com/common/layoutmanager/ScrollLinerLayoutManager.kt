package com.common.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class ScrollLinerLayoutManager(context: Context) : LinearLayoutManager(context) {

    /** Flag indicating whether horizontal scrolling is enabled or not. */
    private val horizontalScrollEnabled = true

    /** Flag indicating whether vertical scrolling is enabled or not. */
    private var verticalScrollEnabled = true

    fun setVerticalScrollEnabled(value: Boolean) {
        verticalScrollEnabled = value
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && horizontalScrollEnabled
    }

    /**
     * Scrolls vertically only when the base orientation allows it and the flag has not been turned
     * off through setVerticalScrollEnabled.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && verticalScrollEnabled
    }
}
