/*
 * Callback contract for a selected PathInfo and a refresh request.
 */
package quanodor

import defPackage.PathInfo

interface OnDataListener {
    fun onItemSelected(pathInfo: PathInfo)
    fun onRefresh()
}
