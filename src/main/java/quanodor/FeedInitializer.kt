/*
 * Registers a feed click callback that sends a tapped material either into the store flow or into
 * the cutout editor, depending on the item type. Each call to register installs a new callback
 * instance.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.model.DownloadTask
import com.fennomex.camera.lite.business.ContentHolder
import com.fennomex.camera.lite.feed.FeedCallback
import com.fennomex.camera.lite.feed.FeedCallbackHolder
import defPackage.CutoutEditActivity

object FeedInitializer {

    fun register(context: Context) {
        FeedCallbackHolder.registerCallback(FeedCallbackImpl())

    }

    class FeedCallbackImpl : FeedCallback {
        override fun onItemClick(context: Context, solidStoreInfo: MaterialInfo, type: Int, fromSource: String) {
            // Types 4 and 5 store the material as the current request and then open the source
            // page. Any other type clears the held content and launches the editor with a download
            // task tagged with the source.
            if (type == 4 || type == 5) {
                val storeRequest = StoreRequest()
                storeRequest.materialInfo = solidStoreInfo
                ContentHolder.setCurrentRequest(storeRequest)
                SourceNavigator.open(context, fromSource)
            } else {
                ContentHolder.clear()

                val info = DownloadTask().apply {
                    this.fromSource = fromSource
                }
                CutoutEditActivity.launchMaterial(context, info, solidStoreInfo)
            }
        }
    }
}
