package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fennomex.camera.lite.deeplink.DeepLinkRouter
import quanodor.DeepLinkNavigator

/**
 * Entry of the xapplink://com.ptu.photoeditor/<key> links (manifest) and of the app's own deep
 * links: it opens the screen that DeepLinkRoutes names for the key, with the link as data and its
 * query parameters as extras, and closes.
 */
class DeepLinkRouterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tryOpenDeepLink(this, intent?.dataString, -1, intent?.getStringExtra("form_source") ?: "deeplink")
        finish()
    }

    companion object {
        /**
         * Opens the screen of a deep link (old authorities are rewritten first). The source goes
         * on as the "form_source" extra unless the link carries one. Returns false when the link
         * is blank or names no route.
         */
        @JvmStatic
        @JvmOverloads
        fun tryOpenDeepLink(context: Context, deepLink: String?, requestCode: Int, source: String?, newTask: Boolean = false): Boolean {
            if (deepLink.isNullOrBlank()) return false
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkNavigator.normalizeDeepLink(deepLink)))
            DeepLinkRouter.resolveIntent(context, intent) ?: return false
            if (source != null && !intent.hasExtra("form_source")) {
                intent.putExtra("form_source", source)
            }
            if (newTask || context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (requestCode >= 0 && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            return true
        }
    }
}
