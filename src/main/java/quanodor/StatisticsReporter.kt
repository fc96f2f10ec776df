/*
 * Turns store screens and actions into analytics events sent through StoreConfig's statistics
 * logger, adding the A/B test tag and a source name where an event carries them. Every sourceType
 * argument, and stickerIndex in reportAssetItem, is mapped with toSourceName first. The list,
 * topic and material-detail reporters drop the event silently when any argument they check is
 * null. The event, asset-item, store-event and download-dialog reporters need only a context, and
 * the last four reporters take none.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.store.StoreConfig

object StatisticsReporter {

    @JvmStatic
    fun reportListPage(context: Context?, sourceType: Int?, tag: String?, name: String?, extra: String?) {
        // sourceType, tag, name and context must all be non-null. extra may be null and is passed
        // through.
        if (sourceType == null || tag == null || name == null || context == null) return
        val source = toSourceName(sourceType)
        val prop = ABTestManagerProp.getInstance(context)
        StoreConfig.getStatistics().logWithPositionExtra("store_list_page", tag, name, "", 0, prop.getAbTestTag(), source, extra)
    }

    @JvmStatic
    fun reportTopicPage(context: Context?, sourceType: Int?, tag: String?, name: String?, count: Int?) {
        if (sourceType == null || tag == null || count == null || context == null) return
        val source = toSourceName(sourceType)
        ABTestManagerProp.getInstance(context)
        // The logged event carries only the tag and the source name.
        StoreConfig.getStatistics().logTriple("store_topic_page", tag, source)
    }

    @JvmStatic
    fun reportMaterialDetail(context: Context?, sourceType: Int?, tag: String?, materialId: String) {
        if (sourceType == null || tag == null || context == null) return
        val source = toSourceName(sourceType)
        StoreConfig.getStatistics().logCategoryQuad("store_material_detail_page", tag, source, materialId)
    }

    @JvmStatic
    fun reportDownloadDialog(context: Context?, sourceType: Int?, tag: String?, name: String?, extra: String?) {
        if (context == null) return
        val source = toSourceName(sourceType)
        val prop = ABTestManagerProp.getInstance(context)
        // Arguments reach the logger in the order extra, tag, name, and a null sourceType gives an
        // empty source.
        StoreConfig.getStatistics().logWithPosition("download_dialog", extra, tag, name, 0, prop.getAbTestTag(), source)
    }

    @JvmStatic
    fun reportAssetItem(context: Context?, stickerIndex: Int?, stickerId: String, spent: Long, retCode: String, extra: String?, price: String?) {
        if (context == null) return
        // stickerIndex is mapped like a source type, so 1100000 becomes "faceswap". After the
        // detailed log, a fixed event id is also sent through EventLogger.
        val source = toSourceName(stickerIndex)
        val prop = ABTestManagerProp.getInstance(context)
        StoreConfig.getStatistics().logDetailed("store_asset_item", stickerId, source, spent, retCode, extra, null, prop.getAbTestTag(), price)
        EventLogger.logEvent("9prxcw")
    }

    @JvmStatic
    fun reportEvent(context: Context?, category: String?, action: String?, name: String?, label: String?, extra: String?) {
        if (context == null) return
        val prop = ABTestManagerProp.getInstance(context)
        StoreConfig.getStatistics().logCategorySix(category, action, name, label, extra, prop.getAbTestTag())
    }

    @JvmStatic
    fun reportStoreEvent(context: Context?, name: String?, category: String?, action: String?, sourceType: Int?, extra: String?) {
        if (context == null) return
        val source = toSourceName(sourceType)
        StoreConfig.getStatistics().logSix(name, category, action, extra, null, source)
    }

    @JvmStatic
    fun reportNetworkMonitor(category: String?, action: String?, type: Int?, duration: Long, message: String?) {
        // type becomes its decimal string, or stays null when absent.
        val typeStr = if (type == null) null else type.toString()
        StoreConfig.getStatistics().logWithDuration("store_network_monitor", category, action, duration, typeStr, message)
    }

    @JvmStatic
    fun reportTopicCount(sourceType: Int?, tag: String?, name: String?) {
        val source = toSourceName(sourceType)
        StoreConfig.getStatistics().logStyle("store_check_topic_count", source, tag, name)
    }

    @JvmStatic
    fun reportClick(name: String, tag: String?, action: String, extra: String?) {
        StoreConfig.getStatistics().logFlag(name, tag, action, extra)
    }

    @JvmStatic
    fun reportResult(name: String, tag: String?, action: String, resultCode: String) {
        StoreConfig.getStatistics().logContainer(name, tag, action, resultCode)
    }

    @JvmStatic
    fun toSourceName(type: Int?): String {
        // Unknown codes and null both give an empty string. For example, 900000 maps to "sticker"
        // and 9007 to "status_text".
        return when (type) {
            800000 -> "background"
            900000 -> "sticker"
            1000000 -> "status"
            9007 -> "status_text"
            8020 -> "foreground"
            1100000 -> "faceswap"
            2000000 -> "unsplash"
            else -> ""
        }
    }
}
