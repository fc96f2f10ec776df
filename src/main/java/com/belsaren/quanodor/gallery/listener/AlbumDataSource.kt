package com.belsaren.quanodor.gallery.listener

import com.belsaren.quanodor.gallery.model.Picture

/**
 * The portrait (face) pictures: load scans the pictures for faces, listeners hear of each batch.
 */
interface AlbumDataSource {
    fun resume()
    fun cancel()
    fun load()
    fun getPortraitPictureList(): MutableList<Picture>
    fun removePicture(path: String): Boolean
    fun addListener(listener: PictureLoadListener)
}
