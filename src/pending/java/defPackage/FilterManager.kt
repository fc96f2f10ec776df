/*
 * Builds and holds the flat list of camera filters for a picker grouped by category, along with
 * the selection and each category's index range. loadFilters fills a map shared by all instances
 * from the repository, loading on the IO dispatcher when no cached map exists. rebuildList then
 * flattens that map, or a fallback made of the original filter plus pending downloads, into
 * filters, categoryNames and categoryRanges. The selection is kept both as a list index and as a
 * filter id. rebuildList re-derives the index from the id. downloadAndApplyFilter reports download
 * progress and the installed filter through a FilterSelectionListener.
 */
package defPackage

import android.content.Context
import com.camera.lite.business.filter.Filter
import com.camera.lite.business.filter.FilterDownloadListener
import com.okdownload.DownloadInfo
import java.io.File
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import org.json.JSONObject
import quanodor.FilterSource

class FilterManager: FilterSource {
    /**
     * Rebuilt together with categoryNames and categoryRanges. Category i's name is
     * categoryNames[i] and its filters fill the inclusive range categoryRanges[i].
     */
    private var filters = mutableListOf<Filter>()
    private var categoryNames = mutableListOf<String>()
    // category position -> first and last index of its filters in the flat list
    private val categoryRanges = mutableMapOf<Int, Pair<Int, Int>>()
    /**
     * -1 means nothing is selected. getSelectedIndex reports it as 0, but getSelectedFilter
     * returns null for it.
     */
    private var selectedIndex = -1
    /**
     * Filter id of the selection, used to find selectedIndex again after a rebuild. -1 skips that
     * lookup.
     */
    private var selectedId = -1
    /**
     * Null after cancelLoading, after which loadFilters does nothing.
     */
    private var scope : CoroutineScope? = MainScope()
    /**
     * Set by rebuildList when it builds from the category map, which makes
     * hasUnloadedCategoryFilters return false.
     */
    private var usingDefaultFilters = false

    fun loadFilters() {
        // The coroutine runs on the main thread; only the repository load moves to IO.
        scope?.launch(Dispatchers.Main) {
            categoryFilters = com.app.camera.lite.business.filter.FilterRepository.getFilterMap()
            // With no cached map, the loaded map is stored. A failed load leaves categoryFilters
            // null or empty.
            if (categoryFilters.isNullOrEmpty()) {
                try {
                    categoryFilters = withContext(Dispatchers.IO) {
                        com.app.camera.lite.business.filter.FilterRepository.loadFilterMap(16)
                    }
                } catch (_: Exception) { }
            } else {
                // When a cached map exists, the load still runs on IO, but its result is not
                // assigned here.
                try {
                    withContext(Dispatchers.IO) {
                        com.app.camera.lite.business.filter.FilterRepository.loadFilterMap(16)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    fun getFilterNames(): List<String> = categoryNames
    fun getFilters(): List<Filter> = filters
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setSelectedId(id: Int) {
        selectedId = id
    }

    /**
     * Clamps the unset value -1 to 0, so callers get a usable position.
     */
    fun getSelectedIndex(): Int = when (selectedIndex < 0) {
        true -> 0
        else ->  selectedIndex
    }

    fun getSelectedFilter(): Filter? = filters.getOrNull(selectedIndex)

    fun hasNoFilters(): Boolean = categoryNames.isEmpty() || filters.isEmpty()

    /**
     * True only for the category whose inclusive range holds selectedIndex. With ranges {0:(0,0),
     * 1:(1,4)} and selectedIndex 3, position 1 gives true and position 0 gives false.
     */
    fun containsSelected(position: Int): Boolean {
        return categoryRanges.any { (key, value) ->
            selectedIndex in value.first..value.second && position == key
        }
    }

    fun getCategoryStart(position: Int): Int {
        return categoryRanges[position]?.first ?: -1
    }

    /**
     * Maps a flat index back to its category, or -1 if no range holds it. With ranges {0:(0,0),
     * 1:(1,4)}, index 2 gives 1.
     */
    fun findCategoryOf(index: Int): Int {
        return categoryRanges.entries.findLast {
            (it.value.first <= index) && (it.value.second >= index)
        }?.key ?: -1
    }

    /**
     * Intensity is a percentage, so 60 becomes 0.6. It is set on the selected list filter and also
     * on the filter with id selectedId in the shared map under the category at position.
     */
    fun applyIntensity(intensity: Float, position: Int) {
        getSelectedFilter()?.percent = intensity / 100f
        val categoryName = categoryNames.getOrNull(position) ?: return
        categoryFilters?.get(categoryName)?.let {
            for (filter in it) {
                if (filter.filterId == selectedId) {
                    filter.percent = intensity / 100f
                    return
                }
            }
        }
    }

    fun hasUnloadedCategoryFilters(): Boolean = !usingDefaultFilters && !categoryFilters.isNullOrEmpty()

    fun indexOfFilter(filter: Filter): Int {
        return filters.indexOfFirst { it.filterId == filter.filterId }
    }

    /**
     * Clears and refills all three structures, so indices from before the call can shift. If
     * selectedId is no longer found, selectedIndex keeps its old value.
     */
    fun rebuildList() {
        val pendingDownloads = com.app.camera.lite.business.filter.FilterRepository.getPendingDownloads() ?: mutableMapOf()
        categoryNames.clear()
        filters.clear()
        categoryRanges.clear()

        if (!categoryFilters.isNullOrEmpty()) {
            usingDefaultFilters = true
            categoryFilters?.let {  map ->
                map.entries.forEach {
                    // A category's filters that are still downloading go before its installed
                    // ones, and the range covers both. With 2 filters already listed, 1 pending
                    // and 3 installed give the range (2, 5).
                    val downloadingList = pendingDownloads[it.key] ?: mutableListOf()
                    // Categories with no filters get neither a name nor a range, which keeps
                    // categoryNames indices matched to categoryRanges keys.
                    if ((downloadingList.size + it.value.size) > 0) {
                        val pair = Pair(filters.size, filters.size + it.value.size - 1 + downloadingList.size)
                        categoryRanges[categoryNames.size] = pair
                        categoryNames.add(it.key)
                        if (downloadingList.isNotEmpty()) {
                            filters.addAll(downloadingList)
                        }
                        filters.addAll(it.value)
                    }
                }
            }
        } else {
            // With no category map, an "Original" category holding the repository's original
            // filter comes first. One category per pending download group follows, and a pending
            // group keyed "Original" replaces it in place.
            val mergedFilters = mutableMapOf(
                Pair("Original", listOf(com.app.camera.lite.business.filter.FilterRepository.getOriginalFilter2()))
            )
            pendingDownloads.entries.forEach {
                mergedFilters[it.key] = it.value
            }
            mergedFilters.entries.forEach {
                if (it.value.isNotEmpty()) {
                    val pair = Pair(filters.size, filters.size + it.value.size - 1)
                    categoryRanges[categoryNames.size] = pair
                    categoryNames.add(it.key)
                    filters.addAll(it.value)
                }
            }
        }
        if (selectedId > -1) {
            for ((index, filter) in filters.withIndex()) {
                if (filter.filterId == selectedId) {
                    selectedIndex = index
                    break
                }
            }
        }
    }

    /**
     * Caches the filter first so each callback can look up the cached entry by filterId. The
     * listener object is bound to the filter and passed to the repository download.
     */
    fun downloadAndApplyFilter(context: Context, filter: Filter, listener: FilterSelectionListener?) {
        com.app.camera.lite.business.filter.FilterRepository.cacheFilter(filter)
        object : FilterDownloadListener() {
            override fun onMessage(msg: String) {
            }

            // Reports the cached entry, possibly null, through onFilterChanged. The install paths
            // that don't apply the filter fall back to this.
            override fun onPrepare() {
                val cachedFilter = com.app.camera.lite.business.filter.FilterRepository.getCachedFilterById(filterId)
                listener?.onFilterChanged(cachedFilter)
            }

            // A filter is applied only when its cache entry exists, both files exist, the config
            // parses as JSON and its protocol is 2 or below. Every other case, including
            // exceptions, calls onPrepare. The cache entry is removed before the files are
            // checked.
            override fun onInstalled(configJsonFile: File, resZipFile: File) {
                val cachedFilter = com.app.camera.lite.business.filter.FilterRepository.getCachedFilterById(filterId)
                if (cachedFilter != null) {
                    try {
                        cachedFilter.isNew = false
                        com.app.camera.lite.business.filter.FilterRepository.removeCachedFilter(filterId)
                        if (configJsonFile.exists() && resZipFile.exists()) {
                            val json = FileUtils.readFileToString(configJsonFile, StandardCharsets.UTF_8)
                            val protocol = JSONObject(json)
                            if (protocol.optInt("protocol") > 2) {
                                onPrepare()
                            } else {
                                cachedFilter.isNew = false
                                cachedFilter.sortOrder = 100
                                cachedFilter.filterType = protocol.optInt("type")
                                cachedFilter.percent = 0.75f
                                try {
                                    // A missing or non-integer percent keeps 0.75. An out-of-range
                                    // value becomes 75, so 150 gives 0.75 and 40 gives 0.4.
                                    var percent = protocol.getInt("percent")
                                    if (percent < 0 || percent > 100) {
                                        percent = 75
                                    }
                                    cachedFilter.percent = percent / 100f
                                } catch (_: Exception) {
                                }
                                // The zip path and state 2 are set before onFilterApplied, so the
                                // listener sees them.
                                cachedFilter.onLineFilterPath = resZipFile.absolutePath
                                cachedFilter.downloadState = 2
                                listener?.onFilterApplied(cachedFilter)
                            }
                        } else {
                            onPrepare()
                        }
                    } catch (_: Exception) {
                        onPrepare()
                    }
                } else {
                    onPrepare()
                }
            }

            // While the filter downloads, sortOrder holds the progress value and downloadState is
            // 1. Each update goes to onFilterSelected.
            override fun onProgress(progress: Int) {
                val cachedFilter = com.app.camera.lite.business.filter.FilterRepository.getCachedFilterById(filterId)
                if (cachedFilter != null) {
                    cachedFilter.isNew = true
                    cachedFilter.sortOrder = progress
                    cachedFilter.downloadState = 1
                    listener?.onFilterSelected(cachedFilter)
                }
            }

            override fun onStart() {
                // Records when the download started before the first state update is pushed.
                startTime = System.currentTimeMillis()
                val cachedFilter = com.app.camera.lite.business.filter.FilterRepository.getCachedFilterById(filterId)
                if (cachedFilter != null) {
                    cachedFilter.isNew = true
                    cachedFilter.sortOrder = 0
                    cachedFilter.downloadState = 1
                    listener?.onFilterSelected(cachedFilter)
                }
            }

            // Errors report the cached entry through onFilterChanged, as onPrepare does.
            override fun onDownloadError(task: DownloadInfo) {
                val cached = com.app.camera.lite.business.filter.FilterRepository.getCachedFilterById(filterId)
                listener?.onFilterChanged(cached)
            }

        }.apply { setFilter(filter) }.let {
            com.app.camera.lite.business.filter.FilterRepository.downloadFilter(context, filter, it)
        }
    }

    /**
     * Cancels and drops the scope, so this manager cannot load filters again.
     */
    fun cancelLoading() {
        scope?.cancel()
        scope = null
    }

    override fun getItemCount(): Int = filters.size
    override fun getFilter(position: Int): Filter? = filters.getOrNull(position)

    companion object {
        // Shared by every FilterManager instance, so a map loaded by one is seen by all, along
        // with edits made by applyIntensity.
        private var categoryFilters: Map<String, List<Filter>>? = null
    }
}
