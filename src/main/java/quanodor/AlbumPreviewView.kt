/*
 * Declares the host contract that lists album items, opens the photo page for an item (fromMain
 * defaults to false), hides that page and supplies a Context.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.gallery.model.AlbumItem

interface AlbumPreviewView {
    interface AlbumPreviewHost {
        fun showAlbumItems(albumItems: List<AlbumItem>)
        fun displayPhotoPage(albumItem: AlbumItem, fromMain: Boolean = false)
        fun hidePhotoPage()
        fun getContext(): Context
    }
}
