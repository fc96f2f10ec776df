/*
 * Holds one process-wide link handler and routes deep-link checks, navigation and URI building
 * through it, normalizing the link string first for checks and navigation. setNavigationObject
 * must run before any other call, because reading the lateinit handler before it is set throws.
 */
package quanodor

import android.content.Context
import android.net.Uri

class DeepLinkNavigator {
    companion object {

        @Volatile
        private lateinit var linkHandler: LinkHandler


        @JvmStatic
        @Synchronized
        fun setNavigationObject(navObject: LinkHandler) {
            linkHandler = navObject
        }

        @JvmStatic
        fun canNavigate(deepLink: String): Boolean {
            return linkHandler.canHandle(normalizeDeepLink(deepLink))
        }


        @JvmStatic
        fun navigate(deepLink: String, context: Context, deepLinkSource: String? = null) {
            val result = normalizeDeepLink(deepLink)
            // Passes -1 as the third argument and forwards the optional source unchanged.
            linkHandler.handleLink(context, result, -1, deepLinkSource)
        }


        @JvmStatic
        fun buildUri(path: String): Uri {
            // The path goes to the handler as given, without normalization.
            return linkHandler.buildUri(path)
        }

        // Rewrites links of the other app variants to the current package.
        @JvmStatic
        fun normalizeDeepLink(deepLink: String): String {
            return when {
                // Blank links and links that already name the current package are returned
                // unchanged.
                deepLink.isBlank() -> deepLink
                deepLink.contains("com.ptu.photoeditor") -> deepLink
                // E.g. "com.belsaren.quanodor.free/home" becomes "com.ptu.photoeditor/home"; every
                // occurrence is replaced.
                deepLink.contains("com.belsaren.quanodor.free") -> deepLink.replace("com.belsaren.quanodor.free", "com.ptu.photoeditor")
                else -> deepLink.replace("cn.belsaren.quanodor.free", "com.ptu.photoeditor")
            }
        }
    }
}
