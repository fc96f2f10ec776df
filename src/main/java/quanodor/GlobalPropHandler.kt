package quanodor

import android.content.Context

/** The app-wide settings file a_global.prop changed (AppEventHandler runs this off the main thread). */
object GlobalPropHandler {
    @JvmStatic
    fun handleUpdate(context: Context) {
        // Its readers read each word when they need it (DataDispatcher); the new file is read once here.
        DataDispatcher.prefetch("a_global.prop")
    }
}
