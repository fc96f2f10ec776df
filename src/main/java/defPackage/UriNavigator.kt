@file:JvmName("UriNavigator")

package defPackage

import android.content.Context
import android.content.Intent

fun openUri(
    context: Context,
    formSource: String?,
    uri: String?
) {
    // uri may be null and is passed on unchanged; no new-task flag is added.
    // Named by class name until StoreActivity builds.
    val intent = Intent().setClassName(context, "defPackage.StoreActivity")
    intent.putExtra("form_source", formSource)
    intent.putExtra("extra_uri", uri)
    context.startActivity(intent)
}
