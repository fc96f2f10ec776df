package quanodor

import android.content.Context
import android.net.Uri

/**
 * Route handler: matches a path, builds its Uri and opens it.
 */
interface LinkHandler {
    fun canHandle(path: String?): Boolean
    
    fun buildUri(path: String): Uri

    fun handleLink(context: Context, path: String, requestCode: Int, extras: String?): Boolean
}
