/*
 * Callback contract for reporting a chosen store download message and a refresh request.
 */
package quanodor

import com.fennomex.camera.lite.store.DownLoadMessage

interface StoreListener {
    fun onStoreSelected(message: DownLoadMessage)
    fun onRefresh()
}
