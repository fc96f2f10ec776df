package com.belsaren.quanodor.gallery.listener

/**
 * Called on the UI thread after each batch; loaded is true once the whole scan is done.
 */
interface PictureLoadListener {
    fun onPicturesLoaded(loaded: Boolean)
}
