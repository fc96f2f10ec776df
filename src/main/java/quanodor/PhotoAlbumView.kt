/*
 * Names the photo album's callback type, which adds nothing to the host activity and data-change
 * methods it inherits.
 */
package quanodor

interface PhotoAlbumView {
    interface PhotoAlbumViewCallback : AlbumView.AlbumViewCallback
}
