/*
 * Holds one category record that the repository inserts, updates or lists by parent id; fields
 * default to zero or null.
 */
package com.belsaren.quanodor.free.store.database

data class SolidCategoryBean constructor(
    val id: Long = 0,
    var childId: Long = 0L,
    var parentId: Long = 0L,
    var childName: String? = null,
    var iconUrl: String? = null,
    var bannerUrl: String? = null,
    var topicAuthor: String? = null,
    var updateTime: Long = 0L,
)
