package com.belsaren.quanodor.gallery.model

/**
 * What GalleryDataManager loaded: ALL stands for every cached list at once.
 */
enum class GalleryEvent {
    PHOTO,
    VIDEO,
    ALBUMSET,
    ALBUMITEM,
    RECENTPHOTOS,
    ALBUMEPICTURE,
    ALLPHOTOS,
    ALL
}
