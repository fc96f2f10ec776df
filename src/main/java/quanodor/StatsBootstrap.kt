/*
 * Initializes AppHelper with a context, then installs a callback that routes its requests
 * elsewhere. Notifications go to CameraLogger, text lookups to ConfigReader, tracking events to
 * TemplateTrackHelper and command codes to CommandHandlers. initStats calls init before it sets
 * the callback.
 */
package quanodor

import android.content.Context
import android.os.Bundle
import com.belsaren.quanodor.free.ConfigReader
import com.belsaren.quanodor.free.helper.TemplateTrackHelper
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.statistics.CameraLogger

object StatsBootstrap {

    fun initStats(context: Context) {
        AppHelper.init(context)
        AppHelper.setCallback(StatsCallback())
    }

    private class StatsCallback : AppHelper.AppCallback {

        override fun onNotify(type: Int, bundle: Bundle?) {
            CameraLogger.logBundle(type, bundle)
        }

        override fun resolveText(key: String): String? {
            return ConfigReader.getConfigValue(key)
        }

        override fun onTrack(event: String) {
            TemplateTrackHelper.track(event)
        }

        override fun onCommand(type: Int, bundle: Bundle?) {
            // Only these four command codes are handled, and any other type is ignored. The bundle
            // passed to each handler may be null.
            when (type) {
                84017525 -> CommandHandlers.handleMeteor(bundle)
                84024949 -> CommandHandlers.handleMoth(bundle)
                84025205 -> CommandHandlers.handlePrank(bundle)
                84024437 -> CommandHandlers.handleSyrup(bundle)
            }
        }
    }
}
