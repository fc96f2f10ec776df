package defPackage

import android.content.Context
import quanodor.MaterialApplier
import quanodor.MaterialInfo
import quanodor.StatisticsReporter

/**
 * A material picked from the store's picture search (SearchResultAdapter): the pick is logged as
 * the store's grid logs one, and the material is applied (MaterialApplier opens its editor).
 */
class EventTracker {

    fun track(context: Context, source: String, topicName: String?, material: MaterialInfo) {
        StatisticsReporter.reportEvent(context, "store_asset_click", source,
            StatisticsReporter.toSourceName(material.type), topicName, material.id)
        MaterialApplier.applyMaterial(context, material, source)
    }

    companion object {
        @JvmStatic
        val instance = EventTracker()
    }
}
