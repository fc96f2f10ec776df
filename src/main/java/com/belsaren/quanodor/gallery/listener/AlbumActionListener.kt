package com.belsaren.quanodor.gallery.listener

import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.model.Video

/**
 * The picker's access to the gallery data: ask for a list with load, hear of it through the
 * registered listener, then read it.
 */
interface AlbumActionListener {
    fun getAlbumItemList(): List<AlbumItem>
    fun load(event: GalleryEvent, albumId: Long)
    fun getNewPhotosList(): MutableList<Picture>
    fun getVideoList(): MutableList<Video>
    fun registerListener(listenerId: String, listener: GalleryActionListener)
    fun unregisterListener(listenId: String)
    fun getAlbumPictureList(): MutableList<Picture>?
}
