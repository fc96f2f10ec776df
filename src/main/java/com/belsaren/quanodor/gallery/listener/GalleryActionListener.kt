package com.belsaren.quanodor.gallery.listener

import com.belsaren.quanodor.gallery.model.GalleryEvent

/**
 * Told by GalleryDataManager, on the main thread, which cached list has been (re)loaded.
 */
interface GalleryActionListener {
    fun onGalleryEvent(event: GalleryEvent)
}
