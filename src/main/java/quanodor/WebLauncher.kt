/*
 * Opens a web page by building a deep link to the "activities" path and handing it to
 * DeepLinkNavigator.
 */
package quanodor

import android.content.Context
import android.text.TextUtils

class WebLauncher {
    companion object {
        fun openLink(context: Context, title: String?, url: String?) {
            // A null or blank url does nothing, so no deep link without a target is sent.
            if (url.isNullOrBlank()) {
                return
            }

            val uriBuilder = DeepLinkNavigator.buildUri("activities").buildUpon()
                        .appendQueryParameter("extra_url", url)

            // TextUtils.isEmpty is true for null and for an empty string. For example, a null
            // title produces a link carrying only extra_url.
            if(!TextUtils.isEmpty(title)) {
                uriBuilder.appendQueryParameter("extra_title", title)
            }

            DeepLinkNavigator.navigate(uriBuilder.build().toString(), context)
        }
    }
}
