package quanodor

import android.app.Activity

/**
 * The host activity may be null.
 */
interface AlbumView {
    interface AlbumViewCallback {
        fun getHostActivity(): Activity?
        fun onDataChanged(data: List<Any>)
    }
}
