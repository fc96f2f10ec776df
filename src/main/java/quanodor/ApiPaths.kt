/*
 * Builds the tag search and tag recommend URLs by appending a path to ApiConfig's base URL; each
 * path is read from the "camera_tag.prop" settings group, with a built-in default.
 */
@file:JvmName("ApiPaths")

package quanodor

import defPackage.SettingsStore

// API path configurations

fun getTagSearchUrl(): String {
    val path = SettingsStore.getStringByGroup(
        "camera_tag.prop",
        "path.ace.tag.search",
        "cut/v2/tag/search"
    )
    return ApiConfig.getBaseUrl() + path
}

fun getTagRecommendUrl(): String {
    val path = SettingsStore.getStringByGroup(
        "camera_tag.prop",
        "path.ace.tag.recommend",
        "cut/v2/tag/recommend"
    )
    return ApiConfig.getBaseUrl() + path
}
