/*
 * Holds one app-wide FeedCallback, null until registered; each registration replaces it.
 */
package com.fennomex.camera.lite.feed

class FeedCallbackHolder {
  companion object {
    var callback: FeedCallback? = null
    fun registerCallback(callback: FeedCallback) {
      this.callback = callback
    }
  }
}
