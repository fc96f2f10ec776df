/*
 * Selects which feed a FeedRepository serves, shaping its cache file and request.
 */
package com.fennomex.camera.lite.home.template.model

enum class FeedType {
    HOME_TEMPLATE, DISCOVER
}
