/*
 * Saves a bitmap through the ReportHolder callback, then asks it for a share URL; a missing path,
 * including a missing callback, yields null, while a null URL still yields content.
 */
package defPackage

import android.graphics.Bitmap
import com.fennomex.camera.lite.puzzle.ReportHolder
import java.util.concurrent.Callable
import quanodor.ShareContent2

class SaveBitmapTask(private val bitmap: Bitmap) : Callable<ShareContent2?> {
    override fun call(): ShareContent2? {
        return buildShareContent()
    }

    private fun buildShareContent(): ShareContent2? {
        val path = ReportHolder.getCallback()?.saveBitmap(this.bitmap)
        val shareUrl = ReportHolder.getCallback()?.getShareUrl(this.bitmap)
        return if (path != null) ShareContent2(path, shareUrl) else null
    }
}
