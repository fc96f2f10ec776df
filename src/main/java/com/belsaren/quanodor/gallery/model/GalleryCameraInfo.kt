/*
 * Marks the camera tile in a media list by its icon resource.
 */
package com.belsaren.quanodor.gallery.model

data class GalleryCameraInfo(val iconRes: Int)
