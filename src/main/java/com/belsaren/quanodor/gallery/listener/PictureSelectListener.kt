/*
 * Receives picture selection events and answers selection queries: adding or removing a picture,
 * whether more fit, camera, confirm and preview.
 */
package com.belsaren.quanodor.gallery.listener

import com.belsaren.quanodor.gallery.model.Picture

interface PictureSelectListener {

    fun onPictureSelected(picture: Picture)

    fun onPictureRemoved(picture: Picture)

    fun canSelectMore(): Boolean

    fun getSelectedPictures(): List<Picture>

    fun getSelectedCount(): Int

    fun openCamera()

    fun onConfirm()

    fun onPreview(photos: ArrayList<Picture>, selectedPosition: Int, albumTitle: String)

}
