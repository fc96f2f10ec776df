package quanodor

/**
 * The click callbacks take a list position; loadContent takes none.
 */
interface RecentPhotoListener : BaseContract {
    fun onPhotoClick(position: Int)
    fun onPromotionClick(position: Int)
    fun onTemplateClick(position: Int)
    fun loadContent()
}
