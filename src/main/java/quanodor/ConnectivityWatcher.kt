/*
 * One receiver object is registered on the application context when there is one. The registered
 * flag means repeated startWatch calls add it once, and stopWatch before a start does nothing.
 * Each broadcast is matched on its "reason" extra and mapped to three listener callbacks in a
 * fixed order. This class does not call onConnectivityChanged.
 */
package quanodor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Watches the system's "close system dialogs" broadcast, which tells when the user presses the
 * home or the recent-apps key, and tells the listener while watching.
 */
class ConnectivityWatcher(context: Context?) {

    interface ConnectivityListener {
        fun onHomePressed() {}
        fun onRecentAppsPressed() {}
        fun onHomeKeyPressed() {}
        fun onRecentKeyPressed() {}
        fun onConnectivityChanged() {}
        fun hideKeyboard() {}
    }

    /**
     * Registering on the application context keeps no activity alive; if that is null, the given
     * context is used.
     */
    private val context: Context? = context?.applicationContext ?: context
    private var listener: ConnectivityListener? = null
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // With no listener set, broadcasts are dropped, not queued.
            val l = listener ?: return
            // Any other reason, or a missing one, is ignored.
            when (intent.getStringExtra("reason")) {
                "homekey" -> { l.hideKeyboard(); l.onHomePressed(); l.onHomeKeyPressed() }
                "recentapps" -> { l.hideKeyboard(); l.onRecentAppsPressed(); l.onRecentKeyPressed() }
            }
        }
    }

    fun setListener(listener: ConnectivityListener?) {
        this.listener = listener
    }

    fun startWatch() {
        val c = context ?: return
        if (registered) return
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // From API 33 the exported flag is passed with the registration; older versions take no
        // flag.
        if (Build.VERSION.SDK_INT >= 33) c.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else c.registerReceiver(receiver, filter)
        registered = true
    }

    fun stopWatch() {
        if (!registered) return
        context?.unregisterReceiver(receiver)
        registered = false
    }

    /**
     * startWatching and stopWatching only delegate, so they keep the same guards.
     */
    fun startWatching() = startWatch()

    fun stopWatching() = stopWatch()
}
