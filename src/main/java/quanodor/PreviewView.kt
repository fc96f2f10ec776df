/*
 * Names the preview's callback type, which adds nothing to the host activity and data-change
 * methods it inherits.
 */
package quanodor

interface PreviewView {
    interface PreviewViewCallback : AlbumView.AlbumViewCallback
}
