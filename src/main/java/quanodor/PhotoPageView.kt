package quanodor

import com.belsaren.quanodor.gallery.model.Picture

/**
 * The position is passed along with each photo.
 */
interface PhotoPageView {
    fun onConfirm()
    fun openCamera()
    fun showPhotos(photos: ArrayList<Picture>, position: Int)
    fun showPhoto(photo: Picture, position: Int)
    fun onPhotoSelected(photo: Picture, position: Int)
    fun canSelectMore(): Boolean
}
