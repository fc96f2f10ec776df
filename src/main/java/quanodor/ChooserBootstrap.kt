/*
 * Installs an ActivityRouter callback that forwards router events to CameraLogger and answers
 * chooser requests by opening SelectPhotoActivity for a result. start must run before the router
 * asks for a chooser. The context passed to start is the one used to build every chooser intent.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import defPackage.SelectPhotoActivity
import com.fennomex.camera.lite.statistics.CameraLogger
import kotlin.jvm.JvmStatic

object ChooserHelper {

    @JvmStatic
    fun start(context: Context) {
        ActivityRouter.setCallback(ChooserCallback(context))
    }
    
    private class ChooserCallback(private val context: Context) : ActivityRouter.EventTracker {
        
        override fun logEvent(type: Int, bundle: Bundle) {
            CameraLogger.logBundle(type, bundle)
        }
        
        override fun openChooser(activity: Activity, requestCode: Int, formSource: String?, selectedList: ArrayList<String>?, limit: Int) {
            // The intent is built from the context held since start, but the result returns to the
            // activity passed in with this call.
            val intent = Intent(context, SelectPhotoActivity::class.java)
            intent.action = Intent.ACTION_CHOOSER
            
            // Preselected paths are added only when a list is given. The source and the limit are
            // always put, and the source may be null.
            selectedList?.let {
                intent.putStringArrayListExtra("pre_selected_picture_list", it)
            }
            
            intent.putExtra("form_source", formSource)
            intent.putExtra("limit_selected_picture_size", limit)
            
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
