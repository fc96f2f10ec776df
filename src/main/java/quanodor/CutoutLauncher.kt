package quanodor

import android.app.Activity
import android.content.Intent

/**
 * The home page's "AI cutout" entry: opens the album to pick the picture to cut out (edit mode 21,
 * which the album hands to the cutout editor); the pick returns under the caller's request code.
 * The album is named by class name, as the manifest declares it.
 */
object CutoutLauncher {
    private const val ALBUM = "defPackage.SelectPhotoActivity"
    private const val EDIT_MODE_CUTOUT = 21

    @JvmStatic
    fun launchForResult(activity: Activity, requestCode: Int, formSource: String?) {
        val intent = Intent().setClassName(activity, ALBUM)
            .putExtra("EDIT_MODE", EDIT_MODE_CUTOUT)
            .putExtra("form_source", formSource)
        activity.startActivityForResult(intent, requestCode)
    }
}
