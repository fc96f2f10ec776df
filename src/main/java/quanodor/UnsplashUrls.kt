/*
 * Builds Unsplash endpoint URLs by joining the API base URL, forced to end in a slash, with a path
 * read from the unsplash.prop settings group. When no setting is found, a built-in default path is
 * used.
 */
package quanodor

import defPackage.SettingsStore

object UnsplashUrls {

    fun getSearchUrl(): String {
        return getBaseUrl() + getConfigPath("unsplash_path_search", "unsplash/search/photos")
    }

    fun getCategoryUrl(): String {
        return getBaseUrl() + getConfigPath("path_unsplash_category", "unsplash/collections")
    }

    fun getResourceUrl(): String {
        return getBaseUrl() + getConfigPath("path_unsplash_resource", "unsplash/collection/photos")
    }

    fun getDownloadedUrl(): String {
        return getBaseUrl() + getConfigPath("path_unsplash_downloaded", "unsplash/photos")
    }

    private fun getBaseUrl(): String {
        var baseUrl = ApiConfig.getBaseUrl()
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/"
        }
        return baseUrl
    }

    private fun getConfigPath(key: String, defaultValue: String): String {
        // A null setting falls back to the default as well. Example: a base of "api" becomes
        // "api/", and the search URL is "api/unsplash/search/photos".
        return SettingsStore.getStringByGroup("unsplash.prop", key, defaultValue) ?: defaultValue
    }
}
