package com.belsaren.quanodor.gallery.listener

/**
 * The host of a full-screen preview page, told when the picture is tapped.
 */
interface OnPreviewListener {
    fun onPreviewTapped()
}
