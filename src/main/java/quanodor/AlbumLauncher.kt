package quanodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import defPackage.SelectPhotoActivity

/**
 * Opens the album screen, e.g. after a shared picture has been imported.
 */
object AlbumLauncher {
    @JvmStatic
    fun start(context: Context, fromHome: Boolean) {
        val intent = Intent(context, SelectPhotoActivity::class.java).putExtra("isFromHome", fromHome)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
