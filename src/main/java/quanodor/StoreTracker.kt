package quanodor

import com.fennomex.camera.lite.ad.NativeFlowAdManager

/**
 * The native ad managers of the open store pages, released together when the store closes.
 */
class StoreTracker private constructor() {

    private val adManagers = ArrayList<NativeFlowAdManager>()

    fun addAdManager(manager: NativeFlowAdManager?) {
        if (manager != null && !adManagers.contains(manager)) adManagers.add(manager)
    }

    fun release() {
        adManagers.forEach { it.release() }
        adManagers.clear()
    }

    companion object {
        private val instance = StoreTracker()

        @JvmStatic
        fun getInstance(): StoreTracker = instance
    }
}
