/*
 * Names the picker's callback type, which adds nothing to the host activity and data-change
 * methods it inherits.
 */
package quanodor

interface PickerView {
    interface PickerViewCallback : AlbumView.AlbumViewCallback
}
