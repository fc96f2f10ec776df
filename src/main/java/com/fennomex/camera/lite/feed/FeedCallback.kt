/*
 * Declares the feed item click handler, taking the context, material, position and JSON string.
 */
package com.fennomex.camera.lite.feed

import android.content.Context
import quanodor.MaterialInfo

interface FeedCallback {

  fun onItemClick(context: Context, materialBean: MaterialInfo, index: Int, jsonStr: String)

}
