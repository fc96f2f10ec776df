/*
 * Callbacks for hiding, showing and resetting, and for previewing or committing a filter.
 */
package defPackage

import com.camera.lite.business.filter.Filter

interface FilterOperationListener {
    fun onHide()

    fun onShow()

    fun onReset()

    fun onFilterPreview(filter: Filter)
    fun onFilterCommit(filter: Filter, category: Int, isChanged: Boolean, isReset: Boolean)
}
