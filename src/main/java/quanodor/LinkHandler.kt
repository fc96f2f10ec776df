/*
 * Contract for deep-link handlers: checks a link, builds a Uri from a path, and opens a link.
 */
package quanodor

import android.content.Context
import android.net.Uri

interface LinkHandler {
    fun canHandle(link: String?): Boolean
    
    fun buildUri(path: String): Uri

    fun handleLink(context: Context, deepLink: String, requestCode: Int, source: String?): Boolean
}
