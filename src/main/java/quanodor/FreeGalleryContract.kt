/*
 * Extends the gallery presenter with a free-mode query and reuses the list view unchanged.
 */
package quanodor

interface FreeGalleryContract {
    interface FreeGalleryPresenter : GalleryContract.GalleryPresenterBase {
        fun isFreeMode(): Boolean
    }

    interface FreeGalleryListView : GalleryContract.GalleryListView
}
