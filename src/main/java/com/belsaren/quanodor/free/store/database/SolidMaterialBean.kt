/*
 * Holds one material record that SolidStoreRepository saves, looks up or deletes by a string id;
 * every field has a default, so it can be built with no arguments.
 */
package com.belsaren.quanodor.free.store.database

data class SolidMaterialBean constructor(
    val id: Long = 0,
    var resourceId: String? = null,
    var name: String? = null,
    var type: Long = 0L,
    var desc: String? = null,
    var author: String? = null,
    var previewUrl: String? = null,
    var bannerUrl: String? = null,
    var originalUrl: String? = null,
    var stickerType: Int = 0,
    var localPath: String? = null,
    var topicId: Long = 0L,
    var topicName: String? = null,
    var updateTime: Long = 0L,
    var isUnlock: Boolean = false
)
