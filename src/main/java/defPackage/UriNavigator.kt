/*
 * Opens StoreActivity with a source string and a URI string as extras; the JvmName lets Java
 * callers use UriNavigator.openUri.
 */
@file:JvmName("UriNavigator")

package defPackage

import android.content.Context
import android.content.Intent

fun openUri(
    context: Context,
    formSource: String?,
    uri: String?
) {
    val intent = Intent(context, StoreActivity::class.java)
    intent.putExtra("form_source", formSource)
    intent.putExtra("extra_uri", uri)
    context.startActivity(intent)
}
