package quanodor

import android.app.Activity
import android.os.Bundle

/**
 * Holds the app's event tracker: the store and material screens log their events through it and
 * ask it to open the photo chooser. The app's start registers it (ChooserHelper.start); until then
 * events are dropped.
 */
object ActivityRouter {

    interface EventTracker {
        fun logEvent(type: Int, bundle: Bundle)

        fun openChooser(activity: Activity, requestCode: Int, formSource: String?, selectedList: ArrayList<String>?, limit: Int)
    }

    private var tracker: EventTracker? = null

    @JvmStatic
    fun setCallback(callback: EventTracker?) {
        tracker = callback
    }

    @JvmStatic
    fun getEventTracker(): EventTracker? = tracker

    /** The registered tracker, under the name the upload and report screens use. */
    object Registry2 {
        @JvmStatic
        fun get(): EventTracker? = tracker
    }
}
