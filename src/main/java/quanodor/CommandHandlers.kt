package quanodor

import android.os.Bundle
import com.fennomex.camera.lite.statistics.CameraLogger

/**
 * The events that StatisticsEvents sends through AppHelper's onCommand (guide click 84017525,
 * pay page shown 84024949, purchase order 84025205, payment result 84024437): each is logged
 * under its id, as onNotify's events are.
 */
object CommandHandlers {
    @JvmStatic
    fun handleMeteor(bundle: Bundle?) = CameraLogger.logBundle(84017525, bundle)

    @JvmStatic
    fun handleMoth(bundle: Bundle?) = CameraLogger.logBundle(84024949, bundle)

    @JvmStatic
    fun handlePrank(bundle: Bundle?) = CameraLogger.logBundle(84025205, bundle)

    @JvmStatic
    fun handleSyrup(bundle: Bundle?) = CameraLogger.logBundle(84024437, bundle)
}
