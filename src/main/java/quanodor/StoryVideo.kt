/*
 * Holds a story video's URL, local path, cover and on-screen bounds.
 */
package quanodor

import android.graphics.drawable.Drawable

data class StoryVideo(
    val videoDownloadUrl: String,
    val videoLocalPath: String,
    val videoCoverDrawable: Drawable,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
)
