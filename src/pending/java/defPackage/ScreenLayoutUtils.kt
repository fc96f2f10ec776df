/*
 * Computes a bottom bar height in pixels from the screen width: 12% of it, plus 39 dp, plus 20%
 * and 8% of it floored separately. A 1080 px width at density 3 gives 129 + 117 + 216 + 86 = 548.
 */
@file:JvmName("ScreenLayoutUtils")

package defPackage

import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.utils.ScreenSizeUtils

fun getBottomBarHeight(): Int {
    val context = CameraApp.getAppContext()
    val screenWeight = ScreenSizeUtils.getScreenWidth(context).toFloat()
    val h = ScreenSizeUtils.getScreenWidth(context)

    val rateToTop = (h * 0.12f).toInt()
    val heightTolc = DisplayUtils.dpToPx(context, 39f).toInt()
    val rateToClose = (screenWeight * 0.2f).toInt() + (screenWeight * 0.08f).toInt()

    return rateToTop + heightTolc + rateToClose
}
