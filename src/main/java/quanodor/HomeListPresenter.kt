/*
 * Loads and serves the home screen's three lists: tab keys built from device image paths,
 * templates from two categories laid out in alternating columns, and promotion banners.
 * loadContent starts four loads in parallel on the IO dispatcher, then on the main coroutine
 * stores each result in its field and hands that same list to the HomeListView. The click handlers
 * later read those fields by position, so a click acts only on what the last load stored, and
 * cancel empties them. Once results are shown, stale template caches are refetched in the
 * background.
 */
package quanodor

import android.app.Activity
import com.camera.lite.business.promotion.PromotionBanner
import com.camera.lite.business.promotion.PromotionManager
import com.belsaren.quanodor.free.model.DownloadTask
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ClickUtils
import defPackage.CutoutEditActivity
import defPackage.EditActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Home list presenter
 */
class HomeListPresenter : BasePresenter2(), RecentPhotoListener {
    /**
     * Interleaved template grid that may hold null holes where one category ran out; even indices
     * come from the first category, odd indices from the second.
     */
    private val templateItems: ArrayList<StickerInfo?> = ArrayList()
    private val promotionItems: ArrayList<PromotionBanner> = ArrayList()
    /**
     * Display order is "1", then the image paths, then "2"; onPhotoClick dispatches on these
     * values.
     */
    private val tabKeys: ArrayList<String> = ArrayList()

    companion object {
        // Template categories
        private const val ORIGINAL_CATEGORY_ID = 10020498L
        private const val CARTOON_CATEGORY_ID = 10020499L
    }

    /**
     * All four async jobs start before any await, so they run concurrently. If the view is absent
     * or not a HomeListView, the apply block is skipped and no result is stored. The prefetch runs
     * only after display, so a refreshed cache serves the next load instead of delaying this one.
     */
    override fun loadContent() {
        launchMain {
            val original = async(Dispatchers.IO) {
                loadTemplates(ORIGINAL_CATEGORY_ID)
            }
            val cartoon = async(Dispatchers.IO) {
                loadTemplates(CARTOON_CATEGORY_ID)
            }
            val tabKeysJob = async(Dispatchers.IO) {
                buildTabKeys()
            }
            val promotionsJob = async(Dispatchers.IO) {
                loadPromotions()
            }
            (view as? HomeListView)?.apply {
                showTabKeys(applyRows(tabKeys, tabKeysJob.await()))
                showTemplates(interleaveTemplates(original.await(), cartoon.await()))
                showPromotions(applyRows(promotionItems, promotionsJob.await()))
            }
            withContext(Dispatchers.IO) {
                prefetchTemplates()
            }
            StatisticsEvents.trackDeepEvent("pg_create")
        }
    }

    override fun onPhotoClick(position: Int) {
        if (!ClickUtils.isValidClick()) {
            return
        }
        // Returns early when the view is gone or has no host context.
        val context = (view ?: return).getHostContext() ?: return
        // getOrNull gives null for an out-of-range position, for example after cancel() cleared
        // the list, so the click is ignored.
        val item = tabKeys.getOrNull(position)
        if (item != null) {
            // "1" and "2" are the markers that buildTabKeys puts at the ends; any other key is an
            // image path passed to the project editor.
            when (item) {
                "1" -> {
                    EditActivity.start(context, "pg_create", false, false)
                    StatisticsEvents.trackEvent("cl_create", type = "camera")
                }
                "2" -> {
                    // Only this branch casts the context to Activity.
                    CutoutLauncher.launchForResult(context as Activity, 105, "pg_create")
                    StatisticsEvents.trackEvent("cl_create", type = "photos")
                }
                else -> {
                    RandomStickerLoader.loadRandom(context)
                    val downloadTask = DownloadTask()
                    downloadTask.from = "pg_create"
                    downloadTask.position = position.toString()
                    CutoutEditActivity.launchProjectEdit(context, downloadTask, item, false)
                    StatisticsEvents.trackEvent("cl_create", type = "gallery")
                }
            }
        }
    }

    override fun onTemplateClick(position: Int) {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val context = (view ?: return).getHostContext() ?: return
        val item = templateItems.getOrNull(position)
        if (item != null) {
            val downloadTask = DownloadTask()
            downloadTask.id = item.id
            downloadTask.from = "pg_create"
            downloadTask.position = position.toString()
            CutoutEditActivity.launchTemplate(context, downloadTask, item)
            // Parity follows the interleaving: position 4 is index 2 of the first category, and
            // position 5 is index 2 of the second.
            if (position % 2 == 0) {
                StatisticsEvents.trackEvent("cl_create", type = "filter", title = item.title, contentId = item.id)
            } else {
                StatisticsEvents.trackEvent("cl_create", type = "cartoon", title = item.title, contentId = item.id)
            }
        }
    }

    override fun onPromotionClick(position: Int) {
        if (!ClickUtils.isValidClick()) {
            return
        }
        val context = (view ?: return).getHostContext() ?: return
        val item = promotionItems.getOrNull(position)
        if (item != null) {
            item.handleClick(context, "pg_create")
            // When activityId is null, contentId is passed as null.
            StatisticsEvents.trackEvent("cl_create", type = "func", title = item.description, contentId = item.activityId?.toString())
        }
    }

    override fun cancel() {
        // Clearing after the base cancel turns any later click into a no-op through getOrNull.
        super<BasePresenter2>.cancel()
        tabKeys.clear()
        promotionItems.clear()
        templateItems.clear()
    }

    /**
     * Runs on IO. A missing host context is raised as an UploadException and swallowed, which
     * yields an empty list, so the markers are added only when at least one image path exists.
     */
    private fun buildTabKeys(): ArrayList<String> {
        val keys = ArrayList<String>()
        try {
            val context = view?.getHostContext() ?: throw UploadException("context is null")
            val paths = MediaImageQuery.queryImagePaths(context)
            if (paths.isNotEmpty()) {
                // 打头的特殊列，用于写入特殊条目
                keys.add("1")
                keys.addAll(paths)
                keys.add("2")
            }
        } catch (ignored: UploadException) {
        }
        // The caller copies the result into the field on the main thread, so cancel() clears the shown list.
        return keys
    }

    /**
     * Replaces the contents of target only when rows is non-empty, so an empty result leaves the
     * previously shown rows in place. Either way target itself is returned, and the field and the
     * view share one list.
     */
    private fun <T> applyRows(target: ArrayList<T>, rows: List<T>): ArrayList<T> {
        if (rows.isNotEmpty()) {
            target.clear()
            target.addAll(rows)
        }
        return target
    }

    /**
     * Prefers cached items and fetches from the network, persisting the result, only when the
     * cache or its items are null. An UploadException yields an empty list.
     */
    private fun loadTemplates(categoryId: Long): List<StickerInfo> {
        var stickerInfos = emptyList<StickerInfo>()
        try {
            val cacheInfos = TemplateCacheManager.loadTemplatesFromCache(categoryId)
            stickerInfos = if (cacheInfos != null && cacheInfos.items != null) {
                cacheInfos.items ?: return emptyList()
            } else {
                val netInfos = TemplateCacheManager.fetchTemplates(categoryId, persist = true)
                netInfos.items
            }
        } catch (ignored: UploadException) {
        }
        return stickerInfos
    }

    /**
     * Example: first has 3 items and second has 1, so size = 2 * 3 = 6 and the array becomes [a0,
     * b0, a1, null, a2, null]. The result replaces templateItems, and that field is returned.
     */
    private fun interleaveTemplates(first: List<StickerInfo>, second: List<StickerInfo>): ArrayList<StickerInfo?> {
        try {
            val spanCount = 2
            val size = spanCount * Math.max(first.size, second.size)
            val infos = arrayOfNulls<StickerInfo>(size)
            var i = 0
            first.forEach {
                infos[i * spanCount] = it
                i++
            }
            i = 0
            second.forEach {
                infos[i * spanCount + 1] = it
                i++
            }
            templateItems.clear()
            infos.forEach {
                templateItems.add(it)
            }
        } catch (ignored: UploadException) {
        }
        return templateItems
    }

    /**
     * Each category is refetched only when its cache is not fresh. An UploadException from the
     * first fetch skips the second check.
     */
    private fun prefetchTemplates() {
        try {
            if (!TemplateCacheManager.isTemplateCacheFresh(ORIGINAL_CATEGORY_ID)) {
                TemplateCacheManager.fetchTemplates(ORIGINAL_CATEGORY_ID, persist = true)
            }
            if (!TemplateCacheManager.isTemplateCacheFresh(CARTOON_CATEGORY_ID)) {
                TemplateCacheManager.fetchTemplates(CARTOON_CATEGORY_ID, persist = true)
            }
        } catch (ignored: UploadException) {
        }
    }

    /**
     * Returns an empty list when the view or its host context is missing, and applyRows treats
     * that as no update.
     */
    private fun loadPromotions(): ArrayList<PromotionBanner> {
        view?.getHostContext()?.let {
            val banners = PromotionManager.getCachedBanners(6, it)
            // Empty results keep the previously loaded banners once the caller applies them.
            return ArrayList(banners)
        }
        return ArrayList()
    }
}
