package defPackage

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.base.BaseActivity
import com.ptu.photoeditor.R
import quanodor.ApiCallback
import quanodor.MaterialApplier
import quanodor.MaterialInfo
import quanodor.MaterialRepository
import quanodor.StatisticsReporter

/**
 * The store resource link (store_res, "materialId" as StoreRouteParser reads the store's links): the
 * material is fetched from the server and taken as a store pick (track), then the screen closes; an
 * id the server does not know opens nothing and says so, as the store's search does.
 */
class EventTracker : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra("form_source") ?: "deeplink"
        MaterialRepository.getInstance().fetchMaterialDetail(intent.getStringExtra("materialId") ?: "",
            object : ApiCallback.Callback2<MaterialBean> {
                override fun onSuccess(result: MaterialBean) {
                    val material = result.toMaterialInfo()
                    track(this@EventTracker, source, material.topicName, material)
                    finish()
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    val message = when (errorCode) {
                        ApiCallback.ERROR_NETWORK -> R.string.no_network
                        ApiCallback.ERROR_IO, ApiCallback.ERROR_HTTP -> R.string.store_load_failed
                        else -> R.string.community_no_data
                    }
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
    }

    /**
     * A material picked from the store's picture search (SearchResultAdapter) or named by the link:
     * the pick is logged as the store's grid logs one, and the material is applied (MaterialApplier
     * opens its editor).
     */
    companion object Tracker {
        @JvmStatic
        val instance: Tracker
            get() = Tracker

        fun track(context: Context, source: String, topicName: String?, material: MaterialInfo) {
            StatisticsReporter.reportEvent(context, "store_asset_click", source,
                StatisticsReporter.toSourceName(material.type), topicName, material.id)
            MaterialApplier.applyMaterial(context, material, source)
        }
    }
}
