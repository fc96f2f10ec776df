package quanodor

import android.app.Activity
import android.content.Intent
import defPackage.SelectPhotoActivity

/**
 * The home page's "AI cutout" entry: opens the album to pick the picture to cut out (edit mode 21,
 * which the album hands to the cutout editor); the pick returns under the caller's request code.
 */
object CutoutLauncher {
    private const val EDIT_MODE_CUTOUT = 21

    @JvmStatic
    fun launchForResult(activity: Activity, requestCode: Int, formSource: String?) {
        val intent = Intent(activity, SelectPhotoActivity::class.java)
            .putExtra("EDIT_MODE", EDIT_MODE_CUTOUT)
            .putExtra("form_source", formSource)
        activity.startActivityForResult(intent, requestCode)
    }
}
