/*
 * Loading, refresh and position-based click actions that a template list presenter implements.
 */
package quanodor

import android.view.View

interface TemplateListCallback : BaseContract {
    fun reload()
    fun refresh()
    fun loadMore()

    fun refreshIfNeeded()

    fun onTemplateClick(position: Int, childPosition: Int, view: View?)
}
