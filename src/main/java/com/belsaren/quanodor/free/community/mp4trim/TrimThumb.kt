/*
 * Pairs a nullable thumbnail bitmap with its item width and frame time.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.graphics.Bitmap

data class TrimThumb(var thumb: Bitmap?, var itemWidth: Int, val frameTimeUs: Long, var needRestBitmap: Boolean = true) {
}
