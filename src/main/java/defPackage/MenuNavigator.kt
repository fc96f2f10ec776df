package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The title bar's menu button: opens the settings page, telling it which page it came from.
 */
object MenuNavigator {
    @JvmStatic
    fun openMenu(context: Context, formSource: String?) {
        val intent = Intent(context, SettingsActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtra("form_source", formSource)
        context.startActivity(intent)
    }
}
