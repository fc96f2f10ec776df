package com.fennomex.camera.lite.puzzle

import android.content.Context
import com.belsaren.quanodor.gallery.utils.MediaUtils

/**
 * The pictures of one tab of the collage entry, from the gallery's MediaStore queries: categoryId
 * ALL_PHOTOS gives every picture, any other the album (bucket) of that id; newest first. The list
 * is mutable because the page puts its ads into it.
 */
object StatisticsHelper {
    const val ALL_PHOTOS = 0L

    @JvmStatic
    fun loadPhotos(context: Context, categoryId: Long): MutableList<Any> {
        val paths = if (categoryId == ALL_PHOTOS) {
            MediaUtils.getImagePaths(context)
        } else {
            MediaUtils.getBucketPicturePaths(context, categoryId)
        }
        return paths.mapTo(ArrayList<Any>()) { Photo(it) }
    }
}
