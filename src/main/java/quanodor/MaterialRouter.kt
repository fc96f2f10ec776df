/*
 * Opens a tapped material. The bean is converted to a MaterialInfo, which is marked local when the
 * stored-material repository has a non-empty local path for its id. A numeric type is then chosen
 * from the info's type and the bean's classifyTwo, and everything is passed to the registered feed
 * callback. Calls from the main thread run this work in a background Task. getMaterialType
 * separately maps classifyOne to a string label.
 */
package quanodor

import android.content.Context
import android.os.Looper
import bolts.Task
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.feed.FeedCallbackHolder
import java.util.concurrent.Callable

object MaterialRouter {
    fun handleClick(context: Context, materialBean: MaterialBean, fromSource: String) {
        val materialInfo = materialBean.toMaterialInfo()
        // On the main thread the repository lookup is moved off it, so the callback then fires on
        // a background thread; from any other thread everything runs on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task.callInBackground(OpenMaterialTask(materialInfo, context, materialBean, fromSource))
        } else {
            openMaterial(materialInfo, context, materialBean, fromSource)
        }
    }

    private fun openMaterial(materialInfo: MaterialInfo, context: Context, materialBean: MaterialBean, fromSource: String) {
        run {
            // Only a stored record with a non-empty localPath switches the info to local;
            // otherwise isLocal and localPath keep what toMaterialInfo set.
            val storedMaterial = SolidStoreRepository.findMaterial(AppHelper.getAppContext(), materialInfo.id)
            if (storedMaterial != null && !storedMaterial.localPath.isNullOrEmpty()) {
                materialInfo.isLocal = true
                materialInfo.localPath = storedMaterial.localPath
            }
        }
        val type = when (materialInfo.type) {
            // Example: type 900000 with classifyTwo 9007 gives 5, any other classifyTwo gives 4,
            // and unlisted types give 0.
            900000 -> if (materialBean.classifyTwo == 9007L) {
                5
            } else {
                4
            }
            1000000 -> 11
            2000000 -> 9
            else -> 0
        }
        // With no callback registered the click is dropped without error.
        FeedCallbackHolder.callback?.onItemClick(context, materialInfo, type, fromSource)
    }


    /**
     * Unlisted classifyOne values return an empty string, not null.
     */
    fun getMaterialType(materialBean: MaterialBean): String {
        val classifyOne = materialBean.classifyOne
        return if (classifyOne == 800000L) {
            "cutout"
        } else if (classifyOne == 900000L) {
            if (materialBean.classifyTwo == 9007L) {
                "status_text"
            } else {
                "sticker"
            }
        } else if (classifyOne == 1000000L) {
            "status_bg"
        } else if (classifyOne == 2000000L) {
            "unsplash"
        } else if (classifyOne == 1100000L) {
            "faceswap"
        } else {
            ""
        }
    }

    /**
     * Callable wrapper so bolts can run the work in the background; it forwards the captured
     * arguments to the router's private openMaterial.
     */
    private class OpenMaterialTask(private val materialInfo: MaterialInfo, private val context: Context, private val bean: MaterialBean, private val fromSource: String) : Callable<Unit> {
        override fun call() {
            openMaterial()
        }

        fun openMaterial() {
            MaterialRouter.openMaterial(materialInfo, context, bean, fromSource)
        }

    }
}
