/*
 * Queries MediaStore for the file paths of PNG, JPG, JPEG and BMP images, newest first, returning
 * at most a given number.
 */
package quanodor

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object MediaImageQuery {
    private val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    @JvmStatic
    fun queryImagePaths(context: Context, limit: Int = 10): List<String> {
        var cursor: Cursor? = null
        val pathList = mutableListOf<String>()
        try {
            val projectionPhotos = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
            )
            val selections = arrayOf("image/png", "image/jpg", "image/jpeg", "image/bmp")
            val selection = (MediaStore.Images.Media.MIME_TYPE + " = ? or "
                    + MediaStore.Images.Media.MIME_TYPE + " = ? or "
                    + MediaStore.Images.Media.MIME_TYPE + " = ? or "
                    + MediaStore.Images.Media.MIME_TYPE + " = ?"
                    )

            // The limit rides on the sort clause: 10 yields "date_added DESC limit 10", while -1
            // leaves only the descending order, so every match is returned.
            val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC " + if(limit == -1) {""} else {"limit $limit"}

            cursor = context.contentResolver.query(
                imageUri,
                projectionPhotos,
                selection,
                selections,
                sortOrder
            )

            while (cursor?.moveToNext() == true) {
                // Index 1 is DATA because of the projection order.
                val path: String? = cursor.getString(1)
                // Rows with no path, or whose file no longer exists, are skipped, so fewer paths
                // than the limit may come back.
                if(path != null && File(path).exists()) {
                    pathList.add(path)
                }
            }

        } catch (e: Exception) {

        } finally {
            // Runs whether or not the query threw; failures are swallowed, so the caller gets
            // whatever paths were gathered, possibly none.
            cursor?.close()
        }

        return pathList
    }

}
