/*
 * A singleton holding the last category name and template list, showing the follow dialog and
 * opening Instagram or Facebook profiles whose names come from RemoteConfig. The flow is
 * showDialog, then the dialog's follow callback, then openInstagram, which on a successful launch
 * calls rewardFollow. rewardFollow stores "key_follow_ins" as true, and isFollowed later reads
 * that flag. Unlocks are announced through EventBusUtils: UNLOCK_INS after a follow, and
 * UNLOCK_TEMPLATE with a template id from publishEvent.
 */
package quanodor

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.fragment.app.FragmentManager
import com.ellevan.edit.R
import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object FollowInsManager {
    private var templates: List<StickerInfo?>? = null
    private var cateName: String? = null
    private var dialog: FollowInsDialog? = null

    fun updateTemplates(templates: List<StickerInfo?>?, cateName: String?) {
        FollowInsManager.templates = templates
        // A null or blank name keeps the previously stored category name.
        if (!cateName.isNullOrBlank()) {
            FollowInsManager.cateName = cateName
        }
    }

    fun showDialog(cateName: String, fm: FragmentManager, container: String) {
        FollowInsManager.cateName = cateName
        // Reuses the held dialog if one is stored, otherwise builds a new one; it is then
        // configured and shown under the tag "followIns".
        val followDialog = dialog ?: FollowInsDialog()
        followDialog.apply {
            setUserName(cateName)
            source = container
            followCallback = {
                openInstagram()
            }
            show(fm, "followIns")
        }
    }

    /**
     * Tries the "_u" URI pinned to the Instagram package first. If startActivity throws, for
     * example when that app isn't installed, it retries with the plain web URL and no package. If
     * that also fails, it shows the no_browser toast. The reward runs only after a launch succeeds
     * and publishEvent is true.
     */
    fun openInstagram(publishEvent: Boolean = true) {
        val name = RemoteConfig.getInstagramName()
        try {
            val uri = Uri.parse("https://www.instagram.com/_u/${name}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.instagram.android")
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CameraApp.getInstance().startActivity(intent)
            if (publishEvent) {
                rewardFollow()
            }
        } catch (ignore: java.lang.Exception) {
            try {
                val uri = Uri.parse("https://www.instagram.com/${name}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                CameraApp.getInstance().startActivity(intent)
                if (publishEvent) {
                    rewardFollow()
                }
            } catch (ignore1: java.lang.Exception) {
                ToastUtils2.show(com.belsaren.quanodor.free.CameraApp.getInstance(), R.string.no_browser)
            }
        }
    }

    fun openFacebook() {
        try {
            val uri = Uri.parse(getFacebookUrl())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CameraApp.getInstance().startActivity(intent)
        } catch (ignore: java.lang.Exception) {
            ToastUtils2.show(com.belsaren.quanodor.free.CameraApp.getInstance(), R.string.no_browser)
        }
    }

    /**
     * The id may be null; it is posted as given.
     */
    fun publishEvent(templateId: Long?) {
        EventBusUtils.post(EventBusUtils.EventMessage(EventBusUtils.EventCodeConstants.UNLOCK_TEMPLATE, templateId))
    }

    /**
     * Stays false until rewardFollow has stored true.
     */
    fun isFollowed(): Boolean {
        return FeatureSwitch.getBoolean("key_follow_ins", false)
    }

    private fun getFacebookUrl(): String {
        val name = RemoteConfig.getFacebookName()
        var url: String
        try {
            val versionCode =
                CameraApp.getInstance().packageManager.getPackageInfo("com.facebook.katana", 0).run {
                    // longVersionCode exists only from API 28; older releases read the int
                    // versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        longVersionCode
                    } else {
                        versionCode.toLong()
                    }
                }
            url = if (versionCode >= 3002850) {
                "fb://facewebmodal/f?href=https://www.facebook.com/${name}"
            } else {
                "fb://page/https://www.facebook.com/${name}"
            }
        } catch (ex: java.lang.Exception) {
            url = "https://www.facebook.com/${name}"
        }
        return url
    }

    /**
     * Runs on the main thread. The flag is applied asynchronously, and UNLOCK_INS is posted 2000
     * ms later.
     */
    private fun rewardFollow() {
        MainScope().launch {
            FeatureSwitch.getEditor(CameraApp.getInstance()).putBoolean("key_follow_ins", true).apply()
            delay(2000)
            EventBusUtils.post(EventBusUtils.EventMessage<Any?>(EventBusUtils.EventCodeConstants.UNLOCK_INS))
        }
    }
}
