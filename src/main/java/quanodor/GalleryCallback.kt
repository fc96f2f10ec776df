package quanodor

import android.view.View

/**
 * Taps on a gallery grid's cells, by adapter position.
 */
interface GalleryCallback {
    fun onItemClick(view: View?, position: Int)
    fun onItemLongClick(view: View?, position: Int): Boolean
}
