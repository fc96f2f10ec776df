/*
 * Callbacks for a filter being selected, changed or applied.
 */
package defPackage

import com.camera.lite.business.filter.Filter

interface FilterSelectionListener {
    fun onFilterSelected(filter: Filter)

    fun onFilterChanged(filter: Filter)

    fun onFilterApplied(filter: Filter)
}
