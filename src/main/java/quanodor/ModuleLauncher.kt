package quanodor

import android.app.Activity
import android.os.Bundle
import com.fennomex.camera.lite.puzzle.ContextLauncher
import defPackage.EditActivity

/**
 * Opens the editing module that a square mission asks for (SquareModuleInit.openMissionPage), by
 * the module's code: 101 the camera, 104 the photo editor (album in edit mode), 105 the cutout
 * (album in cutout mode) and 109 the collage, as the home page's entries open them.
 */
object ModuleLauncher {

    @JvmStatic
    fun launch(activity: Activity, module: Int, formSource: String?) {
        when (module) {
            101 -> EditActivity.start(activity, formSource, false, false)
            104 -> HomeLauncher.launch(activity, Bundle().apply {
                putBoolean("isFromHomeEdit", true)
                putString("form_source", formSource)
                putInt("EDIT_MODE", 1)
            })
            105 -> launchWithSource(activity, module, formSource)
            109 -> ContextLauncher.launch(activity, formSource)
        }
    }

    /** The cutout's album pick, answered under the module's code as the home page's cutout entry does. */
    @JvmStatic
    fun launchWithSource(activity: Activity, module: Int, formSource: String?) {
        CutoutLauncher.launchForResult(activity, module, formSource)
    }
}
