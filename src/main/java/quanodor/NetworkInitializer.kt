package quanodor

import android.content.Context

/**
 * The network step of the app's start. The network layer (ApiCallback, HttpTaskManager) builds its
 * clients on first use and reads the server address from ApiConfig on each request, so there is
 * nothing to set here.
 */
object NetworkInitializer {
    @JvmStatic
    fun init(context: Context) {
    }
}
