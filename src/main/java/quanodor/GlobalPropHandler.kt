package quanodor

import android.content.Context

/** The app-wide settings file a_global.prop changed (AppEventHandler runs this off the main thread). */
object GlobalPropHandler {
    @JvmStatic
    fun handleUpdate(context: Context) {
        // Read once now, off the main thread, so later reads find the new copy in place.
        DataDispatcher.prefetch("a_global.prop")
    }
}
