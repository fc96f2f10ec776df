package quanodor

import android.app.Activity

/**
 * Activity may be null, and the data list and its entries may be null.
 */
interface AlbumView {
    interface AlbumViewCallback {
        fun getActivity2(): Activity?
        fun onDataChanged(data: List<Any?>?)
    }
}
