/*
 * Sets up push messaging. initPush starts PushSdk with fixed ids and an endpoint, registers a
 * listener for notification taps and notification resources, then hands a PushMessageHandler to
 * the SDK. The listener opens deep links through the router and plain URLs in the in-app browser.
 * It builds the icons and, on newer Android versions, the channel for each theme type.
 */
package quanodor

import android.content.Intent
import android.os.Build
import defPackage.DeepLinkRouterActivity
import defPackage.H5BrowserActivity
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.CameraApp
import com.peltevio.sdk.push.PushSdk
import kotlin.jvm.JvmStatic

object PushInitializer {

    @JvmStatic
    fun initPush() {
        PushSdk.init(100273, 31801, 281, "http://push.example/v1/")
        PushListenerHolder.setListener(PushCallback())
        val pushHandler = PushMessageHandler()
        PushSdk.dispatch(pushHandler)
    }

    private class PushCallback : PushListener {

        override fun onMessageClick(title: String, url: String, isDeepLink: Boolean, mContactId: String) {
            // Deep links go to the router with the source "push". Other URLs open in the web page
            // activity with the title. That activity is started from the application context,
            // which has no activity task, so it needs FLAG_ACTIVITY_NEW_TASK.
            if (isDeepLink) {
                DeepLinkRouterActivity.tryOpenDeepLink(AppContext.getContext(), url, -1, "push", true)
            } else {
                val webIntent = Intent(AppContext.getContext(), H5BrowserActivity::class.java)
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                webIntent.putExtra("extra_title", title)
                webIntent.putExtra("extra_url", url)
                AppContext.getContext().startActivity(webIntent)
            }
        }

        override fun getNotifyResources(themeType: Int): NotifyResources? {
            val notification = NotifyResources()
            val smallIconRes = R.drawable.ic_recommend_cutout

            // Four theme types each get their own small icon. Any other value falls back to the
            // cutout icon, which is also the icon for 800000.
            when (themeType) {
                1_100_000 -> notification.smallIcon = R.drawable.ic_solid_bottom_face_swap
                900_000 -> notification.smallIcon = R.drawable.ic_solid_bottom_sticker
                800_000 -> notification.smallIcon = R.drawable.ic_recommend_cutout
                1_000_000 -> notification.smallIcon = R.drawable.ic_solid_bottom_status
                else -> notification.smallIcon = smallIconRes
            }

            notification.largeIcon = R.mipmap.ic_launcher_pu

            // Notification channels exist only from Android O (API 26), so the channel id and
            // channel are filled in only there. This method never returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = NotificationChannelHelper.channelIdForType(themeType)
                notification.channelID = channelId
                notification.channel = NotificationChannelHelper.createNotificationChannel(CameraApp.getAppContext(), channelId)
            }

            return notification
        }
    }
}
