package quanodor

/**
 * Callbacks of the publish page's picture row: a tapped picture, a deleted picture, or the add tile.
 */
interface CommunityActionListener{
    fun onImageClick( position: Int)
    fun onImageDelete( url: String)
    fun onAddClick()
}
