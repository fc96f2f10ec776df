/*
 * Immutable record of a resource's classify id, topic id, resource id and an optional path.
 */
package com.fennomex.camera.lite.store

data class DownLoadMessage(val oneClassifyId: Int, val topicId: Int, val resourceId: String, val path: String?)
