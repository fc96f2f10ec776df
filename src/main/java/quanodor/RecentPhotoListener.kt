package quanodor

/**
 * The photo callbacks take a list position, but the gallery callback takes none.
 */
interface RecentPhotoListener : BaseContract {
    fun onPhotoClick(position: Int)
    fun onPromotionClick(position: Int)
    fun onTemplateClick(position: Int)
    fun onGalleryClick()
}
