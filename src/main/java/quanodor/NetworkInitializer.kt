package quanodor

import android.content.Context

/**
 * The network step of the app's start. The network layer (ApiCallback, HttpTaskManager) builds its
 * clients on first use and reads the server address from ApiConfig on each request; the upload
 * client gets its cookie signer here, the sign-in SDK's session of the signed-in user.
 */
object NetworkInitializer {
    @JvmStatic
    fun init(context: Context) {
        val appContext = context.applicationContext
        UploadClient.cookieSigner = { AccountUtils.signCookie(appContext, it) }
    }
}
