/*
 * Supplies filters by position and a total count for the filter pager.
 */
package quanodor

import com.camera.lite.business.filter.Filter

interface FilterSource {
    fun getFilter(index: Int): Filter?

    fun getItemCount(): Int
}
