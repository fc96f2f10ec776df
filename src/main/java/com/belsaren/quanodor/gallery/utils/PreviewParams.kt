package com.belsaren.quanodor.gallery.utils

import android.app.Activity
import com.belsaren.quanodor.gallery.listener.Operation
import com.belsaren.quanodor.gallery.model.Picture

/**
 * What AlbumPreviewActivity.launch puts in the preview Intent. The Java getters carry the names of
 * the Intent extras they fill.
 */
data class PreviewParams(
    val activity: Activity?,
    @get:JvmName("getPictures") val selectedPictures: List<Picture>,
    @get:JvmName("getDefaultIndex") val startPosition: Int = 0,
    @get:JvmName("getSelectIds") val selectedIds: String? = null,
    @get:JvmName("getSelectMaxCount") val maxSelectCount: Int = 0,
    @get:JvmName("getSelectData") val selectedCount: List<Picture> = emptyList(),
    @get:JvmName("getCheckedDisplay") val isPreviewSelected: Boolean = false,
    val albumTitle: String? = null,
    val downloadAction: Int = 2,
    val showTitle: Boolean = false,
    val operation: Operation? = null,
    val fromSource: String? = null,
    val resourceId: String? = null,
    @get:JvmName("getHasNext") val isSelectMore: Boolean = false
)
