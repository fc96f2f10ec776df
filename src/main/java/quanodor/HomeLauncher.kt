/*
 * Every entry point builds the same intent through intent() and starts it, either plainly or for a
 * result. The remaining methods are aliases, or they fill in the isFromHome and form_source
 * extras.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Opens the home screen (MainActivity) with the caller's extras, e.g. "gallery_to_camera" with an
 * "EDIT_MODE" to land on the camera. The screen is named by class name, as the manifest declares it.
 */
object HomeLauncher {
    private const val HOME = "com.belsaren.quanodor.free.activity.MainActivity"

    @JvmStatic
    fun intent(context: Context, extras: Bundle?): Intent {
        // The class name is resolved within the caller's own package.
        val intent = Intent().setClassName(context, HOME)
        extras?.let { intent.putExtras(it) }
        // Starting an activity from a non-Activity context requires a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    @JvmStatic
    fun launch(context: Context, extras: Bundle?) {
        context.startActivity(intent(context, extras))
    }

    @JvmStatic
    fun launch(activity: Activity, extras: Bundle?, requestCode: Int) {
        // The result returns to this activity's onActivityResult with requestCode.
        activity.startActivityForResult(intent(activity, extras), requestCode)
    }

    @JvmStatic
    fun launchForResult(activity: Activity, extras: Bundle?, requestCode: Int) = launch(activity, extras, requestCode)

    @JvmStatic
    fun startForResult(activity: Activity, extras: Bundle?, requestCode: Int) = launch(activity, extras, requestCode)

    @JvmStatic
    fun launchCamera(context: Context, extras: Bundle?) = launch(context, extras)

    @JvmStatic
    fun launchHome(context: Context, extras: Bundle?) = launch(context, extras)

    @JvmStatic
    fun launchHome(context: Context, fromHome: Boolean) = launch(context, Bundle().apply { putBoolean("isFromHome", fromHome) })

    @JvmStatic
    fun start(context: Context, fromHome: Boolean, formSource: String?) = launch(context, Bundle().apply {
        putBoolean("isFromHome", fromHome)
        putString("form_source", formSource)
    })
}
