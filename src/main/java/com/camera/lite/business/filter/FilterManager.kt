/*
 * Keeps editor filters (type 1), camera filters (type 16) and preset filters from assets (type
 * 10000) in ordered category maps, and builds render objects from them. A server response or the
 * file cache goes through parseFilters. It puts an "Original" entry and then each category list
 * into the map for that type. saveCache stores a fresh response and stamps its time in shared
 * preferences, and isCacheFresh and isCacheExpired later compare that stamp with cacheExpiryMs.
 * resolveFilterPaths and the asset loader check each filter's install directory under one download
 * root and set onLineFilterPath. downloadFilter's callbacks unpack archives into the directory
 * that getFilterName derives, so later path checks find them.
 */
package com.camera.lite.business.filter

import android.content.Context
import android.content.SharedPreferences
import android.util.SparseArray
import bolts.Task
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.store.mode.StoreItemType
import com.fennomex.camera.lite.utils.FileUtils2
import defPackage.SettingsStore
import org.json.JSONObject
import quanodor.ApiConfig
import quanodor.AppContext
import quanodor.DownloadCallback
import quanodor.ImageFilter
import quanodor.RemoteConfig
import quanodor.ResourceDownloader
import quanodor.ResourcePaths
import quanodor.UploadClient
import quanodor.UploadException
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * 滤镜总管理：
 * 1. 通过网络获取并缓存下载信息，拼装成ArrayList<Filter> List<Filter>
 * 2. 提供筛选方法，这样外部想要什么的Filter，都可以通过这个类获取，已处理好需要的信息。
 *
 * type：1 为编辑滤镜，16 为相机滤镜，10000 为 assets 内置滤镜
 */
object FilterManager {
    /**
     * Editor filters by category name. addOriginalFilter runs before any category is put, so on an
     * empty or just-cleared map "Original" is the first key; putting an existing key again keeps
     * its position.
     */
    private val filterMap: LinkedHashMap<String, List<Filter>> = linkedMapOf()
    /**
     * Camera filters, with the same layout and ordering rules as filterMap.
     */
    private val cameraFilterMap: LinkedHashMap<String, List<Filter>> = linkedMapOf()
    /**
     * Opened on first use, which is the first read or write of a fetch timestamp.
     */
    private val filterSp: SharedPreferences by lazy { FilterSpProvider.getFilterSp() }
    /**
     * One shared instance: every map's "Original" entry and getOriginalFilter return the same
     * object, so a change to its fields shows everywhere.
     */
    private val originalFilterLazy: Filter by lazy {
        OriginalFilterProvider.createOriginalFilter()
    }

    // 滤镜缓存的有效时长（毫秒）
    private val cacheExpiryMs = RemoteConfig.getCacheHours(1) * 60 * 60 * 1000

    // assets 内置滤镜（type 10000）
    @Volatile private var presetFilters: LinkedHashMap<String, List<Filter>> = linkedMapOf()
    /**
     * Filled only by cacheFilter and emptied only by removeCachedFilter; it is independent of the
     * category maps.
     */
    private val filterById = SparseArray<Filter>()

    /**
     * Passed to Task.callInBackground by refreshFilters, so reading filter.json and unpacking
     * presets run off the calling thread; the returned Task is discarded.
     */
    private object AssetLoadTask : Callable<Unit> {
        override fun call() {
            loadAssets()
        }

        private fun loadAssets() {
            loadAssetFilters()
        }
    }

    /**
     * Parses assets/filter.json as type 10000 into presetFilters, then makes sure every preset
     * is unpacked under the download root by its filterName.
     */
    private fun loadAssetFilters() {
        val context = AppContext.getContext()
        val assetManager = context.assets
        // AssetManager.open throws if filter.json is absent, which aborts the whole preset load.
        val inputStream = assetManager.open("filter.json")
        // JSON permits no raw line break inside a string, so joining the lines with no separator
        // changes only whitespace.
        val assetsData = BufferedReader(InputStreamReader(inputStream)).use { it.readLines().joinToString("") }
        val obj = JSONObject(assetsData)
        // Type 10000 reaches only presetFilters: addOriginalFilter ignores it and saveToCache is
        // false, so no cache file or timestamp is written.
        parseFilters(obj, 10000, false)
        inputStream.close()
        if (presetFilters.isEmpty()) return

        for (filters in presetFilters.values) {
            for (filter in filters) {
                // This is the same root that downloadFilter and getFilterDir use, but here the
                // subdirectory is named by filterName rather than derived from zipUrl.
                val downloadDir = getDownloadDir()
                val filterInfoPath = downloadDir + File.separator
                val filterName = filter.filterName
                val filterInfoDir = filterInfoPath + filterName
                val filterInfoFile = File(filterInfoDir, "filter_info.json")
                val filterPath = File(filterInfoDir, "filter")
                // Unpacks only when either piece is missing; a half-present install is removed
                // first so the extractor starts from a clean state.
                if (!filterInfoFile.exists() || !filterPath.exists()) {
                    if (filterInfoFile.exists()) filterInfoFile.delete()
                    if (filterPath.exists()) filterPath.delete()

                    // zipUrl is used here as the asset name of the archive; AssetExtractCallback
                    // applies the result once extraction succeeds.
                    Z7Extractor.extractAsset(
                        AppContext.getContext().assets,
                        filter.zipUrl,
                        filterInfoDir,
                        AssetExtractCallback(filter, filterInfoFile, filterPath)
                    )
                } else {
                    // fromSource 0 marks a preset. createFilterIfReady and createFilterById
                    // require 1, so presets never pass them.
                    filter.fromSource = 0
                    //判断下载目录下是否存在解压后的滤镜文件
                    filter.onLineFilterPath = if (filterInfoFile.exists() && filterPath.exists()) {
                        filterPath.absolutePath
                    } else {
                        null
                    }
                    if (filter.onLineFilterPath != null) {
                        filter.loadConfigFile(filterInfoFile)
                    }
                }
            }
        }
    }

    /**
     * Returns the current map. The background asset load, run on each refreshFilters call, puts
     * each category into a new copy that replaces it, so a returned map never changes.
     */
    fun getPresetFilterMap(): Map<String, List<Filter>> {
        return presetFilters
    }

    /**
     * Mirrors the else branch above. onError changes nothing, so the filter keeps a blank path and
     * createFilter returns null for it.
     */
    private class AssetExtractCallback(
        private val filter: Filter,
        private val filterInfoFile: File,
        private val filterPath: File
    ) : IExtractCallback {
        override fun onError(errorCode: Int, message: String?) {
        }

        override fun onSucceed() {
            filter.fromSource = 0
            //判断下载目录下是否存在解压后的滤镜文件
            filter.onLineFilterPath = if (filterInfoFile.exists() && filterPath.exists()) {
                filterPath.absolutePath
            } else {
                null
            }
            if (filter.onLineFilterPath != null) {
                filter.loadConfigFile(filterInfoFile)
            }
        }
    }

    /**
     * Fetches one type's list off the calling thread. The response handler is moved onto
     * Task.UI_THREAD_EXECUTOR, so replaceFilters clears and refills the maps on the UI thread.
     */
    private class FilterListFetchTask(private val type: Int) : Callable<Unit> {
        override fun call() {
            fetchFilterList()
        }

        fun fetchFilterList() {
            // This is the same endpoint loadFilterMap uses; the request body carries only "type".
            val url = ApiConfig.getServerHost() + "cut/v3/filter/list"
            try {
                // A failure is swallowed, so the maps and cache stay as they were. The cache is
                // still empty, so the next refreshFilters call tries again.
                UploadClient.postJson(url, { it.put("type", type) }, { Task.call({ replaceFilters(type, it) }, Task.UI_THREAD_EXECUTOR) })
            } catch (e: UploadException) {
            }
        }
    }

    /**
     * Every call starts a background asset load. For types other than 1 and 16, hasFilters returns
     * true, so nothing else happens. A non-empty cache is parsed on the calling thread, while an
     * empty one triggers a background fetch whose result replaces the maps on the UI thread, where
     * they are read. All exceptions are swallowed.
     */
    fun refreshFilters(type: Int = 1) {
        try {
            // Started before the hasFilters check, so presets are reloaded on every call even when
            // the maps are already filled.
            Task.callInBackground(AssetLoadTask)
            if (hasFilters(type)) return

            // Unlike loadFilterMap, this path does not check the cache's age, so cached content of
            // any age is parsed.
            var json = readCachedJson(type)
            if (json.isNullOrBlank()) {
                Task.callInBackground(FilterListFetchTask(type))
            } else {
                val obj = JSONObject(json)
                // Parses without clearing first: same-named categories are replaced and others
                // stay. saveToCache is false, so the file and its timestamp are untouched.
                parseFilters(obj, type, false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called with a non-null map, isNullOrEmpty is the same as isEmpty.
     */
    private fun hasFilters(type: Int): Boolean {
        return when (type) {
            1 -> !filterMap.isNullOrEmpty()
            16 -> !cameraFilterMap.isNullOrEmpty()
            else -> true
        }
    }

    /**
     * Clearing before parsing drops categories the server no longer sends. saveToCache true makes
     * parseFilters save the new response as the cache.
     */
    private fun replaceFilters(type: Int, jsonData: Any?) {
        // Only types 1 and 16 reach this method, through FilterListFetchTask and loadFilterMap.
        when (type) {
            1 -> filterMap.clear()
            16 -> cameraFilterMap.clear()
        }
        parseFilters(jsonData, type, true)
    }

    /**
     * Both types pass 1024 * 1024 * 10 = 10,485,760 as the size argument to readCache; every other
     * type gets null.
     */
    private fun readCachedJson(type: Int): String? {
        var json: String? = null
        when (type) {
            1 -> json = FileUtils2.readCache(
                AppContext.getApplication(),
                "filter_cache",
                1024 * 1024L * 10
            )
            16 -> json = FileUtils2.readCache(
                AppContext.getApplication(),
                "filter_camera_cache",
                1024 * 1024L * 10
            )
        }

        return json
    }

    /**
     * Returns the live map for 1 and 16, so callers see later updates. The default is 16, unlike
     * loadFilterMap's default of 1. Any other type gets a new empty map.
     */
    fun getFilterMap(type: Int = 16): Map<String, List<Filter>> {
        return when (type) {
            1 -> filterMap
            16 -> cameraFilterMap
            else -> {
                linkedMapOf<String, List<Filter>>()
            }
        }
    }

    fun loadFilterMap(type: Int = 1): Map<String, List<Filter>> {
        val lastTime = getLastFetchTime(type)
        // -1 comes only from an unsupported type. A never-saved timestamp reads as 0, so on first
        // run the age exceeds cacheExpiryMs and the fetch branch runs.
        if (lastTime == -1L) {
            return hashMapOf()
        }

        // For example, if cacheExpiryMs is 3,600,000: with an empty map and a fetch 30 minutes
        // ago, the cache is parsed; with a fetch 2 hours ago, the network branch runs. With a
        // filled map and a recent fetch, neither branch runs.
        val isCacheValid = isCacheFresh(type, lastTime)
        if (isCacheValid) {
            val content = readCachedJson(type)
            if (!content.isNullOrBlank()) {
                val obj = JSONObject(content)
                parseFilters(obj, type, false)
            }
        } else if (isCacheExpired(type, lastTime)) {
            val url = ApiConfig.getServerHost() + "cut/v3/filter/list"
            //发送网络请求
            try {
                // Unlike FilterListFetchTask, the response handler calls replaceFilters directly,
                // without moving to the UI thread.
                UploadClient.postJson(url, { it.put("type", type) }, { replaceFilters(type, it) })
            } catch (e: UploadException) {
                // This falls back to the cache regardless of its age. Any UploadException thrown
                // there leaves loadFilterMap uncaught and reaches the caller.
                loadCacheOrFail(type)
            }
        }
        // Runs on every outcome, so filters unpacked since the last parse get their local path and
        // config.
        resolvePathsFor(type)

        return getFilterMap(type)
    }

    private fun loadCacheOrFail(type: Int) {
        val isEmpty = when (type) {
            1 -> filterMap.isEmpty()
            16 -> cameraFilterMap.isEmpty()
            else -> false
        }
        if (isEmpty) {
            val content = readCachedJson(type)
            // Throws only when the map is empty and there is no cache to fill it from.
            if (content.isNullOrBlank()) throw UploadException("no net")
            val obj = JSONObject(content)
            parseFilters(obj, type, false)
        }
    }

    private fun getLastFetchTime(type: Int): Long {
        return when (type) {
            // 0 when never saved, which makes any current time count as expired.
            1 -> getFilterSp2().getLong("get_filter_data_time", 0)
            16 -> getFilterSp2().getLong("get_camera_filter_data_time", 0)
            else -> -1L
        }
    }

    /**
     * Fresh means the map is still empty and the age is strictly below cacheExpiryMs.
     */
    private fun isCacheFresh(type: Int, lastTime: Long): Boolean {
        return (type == 1 && filterMap.isEmpty() && System.currentTimeMillis() - lastTime < cacheExpiryMs) ||
                (type == 16 && cameraFilterMap.isEmpty() && System.currentTimeMillis() - lastTime < cacheExpiryMs)
    }

    /**
     * Ignores the map's contents, so an age of cacheExpiryMs or more triggers a fetch even when
     * the map is full; an age exactly equal to the limit counts as expired.
     */
    private fun isCacheExpired(type: Int, lastTime: Long): Boolean {
        return type == 1 && System.currentTimeMillis() - lastTime >= cacheExpiryMs ||
                type == 16 && System.currentTimeMillis() - lastTime >= cacheExpiryMs
    }

    fun getFilterNames(): List<String> {
        // Loads only when the editor map is empty; loadFilterMap can throw UploadException from
        // here.
        if (filterMap.keys.isEmpty()) {
            loadFilterMap()
        }
        return filterMap.keys.toList()
    }

    /**
     * Returns the first filter in map order that has a local path. If none has a path, it falls
     * back to "Original".
     */
    fun pickFirstDownloadedFilter(): Filter {
        if (filterMap.isEmpty()) return getOriginalFilter()

        // 只保留已下载到本地的滤镜
        val downloadedFilters = mutableListOf<Filter>()
        for (filterList in filterMap.values) {
            for (filter in filterList) {
                val localFilterPath = filter.onLineFilterPath
                // A null or blank path counts as not downloaded, so the first category with an
                // unpacked filter decides the result.
                if (!localFilterPath.isNullOrBlank()) {
                    downloadedFilters.add(filter)
                }
            }
        }
        if (downloadedFilters.isEmpty()) return getOriginalFilter()
        return downloadedFilters.first()
    }

    /**
     * 根据滤镜信息创建滤镜.
     *
     * @param context 创建滤镜的上下文
     * @return ImageFilter 各种类型的滤镜
     */
    fun createFilter(context: Context, filterInfo: Filter?): ImageFilter? {
        // 200070 is the id OriginalFilterProvider gives "Original", so the original filter never
        // yields an ImageFilter.
        if (filterInfo == null || filterInfo.filterId == 200070) {
            return null
        }
        var imageFilter: ImageFilter?
        if (!filterInfo.onLineFilterPath.isNullOrBlank()) {
            // filterType 1 builds a LutFilter; any other value builds a RecentTextStore.
            imageFilter = if (filterInfo.filterType == 1) {
                LutFilter(context, filterInfo)
            } else {
                RecentTextStore(context, filterInfo)
            }
        } else {
            imageFilter = null
        }
        return imageFilter
    }

    /**
     * 根据滤镜信息创建滤镜.
     *
     * @param context 创建滤镜的上下文
     * @return RecentTextStore 可用的滤镜，不可用时返回空
     */
    fun createFilterIfReady(context: Context, filterInfo: Filter?): RecentTextStore? {
        // Also requires fromSource 1, so presets and "Original", which both set fromSource 0,
        // return null.
        return if (filterInfo == null || filterInfo.filterId == 200070 ||
            filterInfo.fromSource != 1 ||
            filterInfo.onLineFilterPath.isNullOrBlank()
        ) {
            null
        } else {
            RecentTextStore(context, filterInfo)
        }
    }

    fun createFilterById(context: Context, filterId: Int): RecentTextStore? {
        // findFilter may fill the editor map from cache; after that, the checks are the same as in
        // createFilterIfReady.
        var filterInfo: Filter? = findFilter(filterId)
        return if (filterInfo == null || filterInfo.filterId == 200070 ||
            filterInfo.fromSource != 1 ||
            filterInfo.onLineFilterPath.isNullOrBlank()
        ) {
            null
        } else {
            RecentTextStore(context, filterInfo)
        }
    }

    fun findFilter(filterId: Int): Filter? {
        var filter: Filter? = null
        // Loads only into an empty editor map, only from cache younger than cacheExpiryMs, and
        // never from the network; camera filters are not searched.
        if (filterMap.isEmpty()) {
            val time =
                getFilterSp2().getLong("get_filter_data_time", 0)
            val validCache =
                System.currentTimeMillis() - time < cacheExpiryMs
            if (!validCache) {
                return null
            }
            val cache = FileUtils2.readCache(
                AppContext.getApplication(),
                "filter_cache",
                1024 * 1024L * 10
            )
            if (!cache.isNullOrBlank()) {
                val obj = JSONObject(cache)
                parseFilters(obj, saveToCache = false)
            }
        }
        // Takes the first match in category order, so when one id appears in two categories the
        // earlier category wins.
        for (filterList in filterMap.values) {
            filter = filterList.firstOrNull { filterInfo ->
                filterInfo.filterId == filterId
            }
            if (filter != null) {
                break
            }
        }

        if (filter != null) {
            // Recomputed on each call from zipUrl, so the result reflects what is on disk now.
            // Unlike resolveFilterPaths, this does not load the config file.
            val installDirectory = getFilterDir(filter!!.zipUrl ?: "")   //解压后的路径
            val filterInfoFile = File(installDirectory, "filter_info.json")
            val filterPath = File(installDirectory, "filter")
            filter!!.onLineFilterPath =
                if (filterInfoFile.exists() && filterPath.exists()) filterPath.absolutePath else null
        }
        return filter
    }

    /**
     * Looks up by filterId only, so any Filter with the same id finds the stored one.
     */
    fun getCachedFilter(filterInfo: Filter): Filter? = filterById.get(filterInfo.filterId)

    fun getCachedFilterById(id: Int): Filter? = filterById.get(id)

    fun cacheFilter(filterInfo: Filter) {
        // The first filter stored for an id wins; later calls with that id neither replace it nor
        // mark it new again.
        if (filterById.get(filterInfo.filterId) == null) {
            filterInfo.isNew = true // 新标记
            filterById.put(filterInfo.filterId, filterInfo)
        }
    }

    fun removeCachedFilter(id: Int) {
        // After removal, the next cacheFilter call for this id stores its filter and marks it new
        // again.
        filterById.remove(id)
    }

    //下载滤镜资源
    fun downloadFilter(context: Context, filter: Filter, listener: FilterDownloadListener?) {
        val filterUrl = filter.zipUrl
        if (filterUrl.isNullOrBlank()) return

        val archivePath = getArchivePath(filterUrl)
        val archiveFile = File(archivePath)
        // Removes any file at the install directory path plus ".7z" before downloading.
        if (archiveFile.exists()) archiveFile.delete()

        val callback = DownloadProgressCallback(listener)
        // Each call creates its own downloader; progress and completion reach the listener through
        // DownloadProgressCallback.
        val downloader = ResourceDownloader(context)
        // StoreItemType.FILTER is the same resource type that getDownloadDir uses, so the download
        // and the install directory share one root.
        downloader.download(filterUrl, getFilterName(filterUrl), StoreItemType.FILTER, callback)
    }

    //返回后期通过json传过来是滤镜ID，如果激活了差异化文件后，返回替换后的值。
    fun mapFilterId(filterId: Int): Int {
        // With no mapping group, or an empty one, legacy ids are translated: 200075 becomes 10004,
        // and unknown ids stay as they are.
        return if (SettingsStore.getGroup("filter_mapping.prop") == null
            || SettingsStore.isGroupEmpty("filter_mapping.prop")
        ) {
            mapLegacyId(filterId)
        } else {
            // Looks up the decimal id as a key, so 200075 is looked up as "200075"; the id itself
            // is the default when the key is absent.
            SettingsStore.getIntByGroup(
                "filter_mapping.prop",
                filterId.toString() + "", filterId
            )
        }
    }

    //解析滤镜，并将滤镜分门别类
    private fun parseFilters(data: Any?, type: Int = 1, saveToCache: Boolean) {
        // Any other value, such as null or a string response, is ignored: nothing is added,
        // cleared or saved.
        if (data !is JSONObject) {
            return
        }
        // Added before the categories, so a server category named "Original" would overwrite this
        // entry.
        addOriginalFilter(type)

        val customFilters = data.optJSONArray("classifyList")
        customFilters?.let {
            for (i in 0 until customFilters.length()) {
                val item = customFilters.getJSONObject(i)
                // org.json returns 0 and "" for absent keys, so categories without an id or name
                // are still added under those values.
                val classifyId = item.optInt("classifyId")
                val classifyName = item.optString("classifyName") ?: ""
                val filterList = item.optJSONArray("filters")
                // A category with no "filters" array is still put, with an empty list.
                val filterCount = filterList?.length() ?: 0
                val currentList = arrayListOf<Filter>()
                for (index in 0 until filterCount) {
                    currentList.add(Filter(filterList!!.getJSONObject(index), classifyId, classifyName))
                }
                // When two categories share a name, the later list replaces the earlier one but
                // keeps the earlier position.
                putFilterList(type, classifyName, currentList)
            }
        }

        // An empty or missing classifyList never overwrites a good cache or resets its timestamp.
        if ((customFilters?.length() ?: 0) > 0 && saveToCache) saveCache(type, data)
    }

    private fun addOriginalFilter(type: Int) {
        when (type) {
            1 -> filterMap["Original"] = listOf(getOriginalFilter())
            16 -> cameraFilterMap["Original"] = listOf(getOriginalFilter())
        }
    }

    private fun putFilterList(type: Int, classifyName: String, list: ArrayList<Filter>) {
        when (type) {
            1 -> filterMap[classifyName] = list
            16 -> cameraFilterMap[classifyName] = list
            10000 -> {
                // Copies the map for each category, starting from the current one, so presets
                // removed from filter.json stay after a reload. A reader between two puts sees
                // only the categories added so far.
                presetFilters = LinkedHashMap(presetFilters).apply { put(classifyName, list) }
            }
        }
    }

    private fun saveCache(type: Int, data: Any?) {
        when (type) {
            1 -> {
                // The file is written before the timestamp, and the timestamp is the save time.
                // apply() writes the preference asynchronously.
                FileUtils2.writeCache(AppContext.getContext(), data.toString(), "filter_cache")
                getFilterSp2().edit().putLong("get_filter_data_time", System.currentTimeMillis()).apply()
            }
            16 -> {
                FileUtils2.writeCache(AppContext.getContext(), data.toString(), "filter_camera_cache")
                getFilterSp2().edit().putLong("get_camera_filter_data_time", System.currentTimeMillis()).apply()
            }
        }
    }

    private fun resolvePathsFor(type: Int) {
        when (type) {
            1 -> resolveFilterPaths(filterMap)
            16 -> resolveFilterPaths(cameraFilterMap)
        }
    }

    private fun resolveFilterPaths(map: LinkedHashMap<String, List<Filter>>) {
        if (map.isEmpty()) return

        for (key in map.keys) {
            val filters = map[key]
            filters?.let { list ->
                for (filterInfo in list) {
                    // For example, zipUrl "x/y/warm.7z" maps to root/warm. A null or blank zipUrl
                    // gives an empty name, so the root directory itself is checked.
                    val installDirectory = getFilterDir(filterInfo.zipUrl ?: "")   //解压后的路径
                    val filterInfoFile = File(installDirectory, "filter_info.json")
                    val filterPath = File(installDirectory, "filter")

                    //赋值onLineFilterPath
                    filterInfo.onLineFilterPath =
                        if (filterInfoFile.exists() && filterPath.exists()) filterPath.absolutePath else null

                    //解析当前本地压缩包中的filter_info.json，给定制信息赋值
                    if (filterInfo.onLineFilterPath != null) {
                        filterInfo.loadConfigFile(filterInfoFile)
                    }
                }
            }
        }
    }

    //滤镜下载及解压的根目录
    private fun getDownloadDir(): String {
        // Both downloads and assets are resolved under StoreItemType.FILTER, so they share one
        // root.
        return ResourcePaths.getResourceDirPath(AppContext.getContext(), StoreItemType.FILTER)
    }

    private fun getFilterDir(filterUrl: String): String {
        val path = getDownloadDir() + File.separator
        return path + getFilterName(filterUrl)
    }

    private fun getArchivePath(filterUrl: String): String {
        return getFilterDir(filterUrl) + ".7z"
    }

    private fun getFilterName(filterUrl: String): String {
        if (filterUrl.isBlank()) {
            // A blank URL is returned unchanged, which keeps the blank case out of the substring
            // call below.
            return filterUrl
        }
        // For "a/b/warm.7z", the last '/' is at 3, so the start is 4; the last '.' is at 8, so the
        // result is "warm". With no '/', the start is 0.
        val startIndex = filterUrl.lastIndexOf("/") + 1
        val endIndex = filterUrl.lastIndexOf(".")
        return filterUrl.substring(startIndex, endIndex)
    }

    /**
     * The install directory is the archive name cut at its last '.'. For example, "/root/abc.7z"
     * becomes "/root/abc", which matches getFilterDir.
     */
    private fun extractArchive(path: String, listener: FilterDownloadListener, flag: Boolean = true) {
        val file = File(path)
        val installDirectory = file.parent + File.separator + file.name.substringBeforeLast(".")
        // The flag is passed through unchanged to extract7z.
        Z7Extractor.extract7z(path, installDirectory, ArchiveExtractCallback(listener, installDirectory), flag, true)
    }

    /**
     * onError reports only onPrepare, with no code or message. onSucceed passes both expected
     * paths without checking that they exist.
     */
    private class ArchiveExtractCallback(private val listener: FilterDownloadListener, private val installDirectory: String) : IExtractCallback {
        override fun onError(errorCode: Int, message: String?) {
            listener.onPrepare()
        }

        override fun onSucceed() {
            val filterInfoFile = File(installDirectory, "filter_info.json")
            val filterPathFile = File(installDirectory, "filter")
            listener.onInstalled(filterInfoFile, filterPathFile)
        }
    }

    /**
     * Clamps progress to 0..100: -5 is reported as 0 and 130 as 100.
     */
    private class DownloadProgressCallback(private val listener: FilterDownloadListener?) : DownloadCallback {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(progress: Int) {
            when {
                progress < 0 -> {
                    listener?.onProgress(0)
                }
                progress > 100 -> {
                    listener?.onProgress(100)
                }
                else -> {
                    listener?.onProgress(progress)
                }
            }
        }

        override fun onDownloaded(filePath: String) {
            // Reports 100 before onDownloaded, whatever the last reported progress was.
            listener?.onProgress(100)
            listener?.onDownloaded(filePath)
            // Extraction results go only to the listener, so without one the downloaded archive
            // stays packed.
            listener?.let { extractArchive(filePath, it) }
        }

        override fun onFailure(downloadInfo: DownloadInfo) {
            listener?.onFailure(downloadInfo)
        }

        override fun onPending(downloadInfo: DownloadInfo) {
            listener?.onPending(downloadInfo)
        }
    }

    /**
     * Maps 200071 through 200095 onto 10000 through 10024, which is the id minus 190071. 200070
     * and every other id are returned unchanged.
     */
    private fun mapLegacyId(filterId: Int): Int {
        return when (filterId) {
            200071 -> 10000
            200072 -> 10001
            200073 -> 10002
            200074 -> 10003
            200075 -> 10004
            200076 -> 10005
            200077 -> 10006
            200078 -> 10007
            200079 -> 10008
            200080 -> 10009
            200081 -> 10010
            200082 -> 10011
            200083 -> 10012
            200084 -> 10013
            200085 -> 10014
            200086 -> 10015
            200087 -> 10016
            200088 -> 10017
            200089 -> 10018
            200090 -> 10019
            200091 -> 10020
            200092 -> 10021
            200093 -> 10022
            200094 -> 10023
            200095 -> 10024
            else -> filterId
        }
    }

    private object OriginalFilterProvider {
        fun createOriginalFilter(): Filter {
            // fromSource 0 makes createFilterIfReady and createFilterById reject this filter. No
            // zipUrl is set, so path resolution uses an empty name for it.
            val originalFilter = Filter()
            originalFilter.filterId = 200070
            originalFilter.filterName = "Original"
            originalFilter.group = "Original"
            originalFilter.localDrawableId = com.fennomex.camera.lite.business.R.drawable.res_original_bg
            originalFilter.fromSource = 0
            return originalFilter
        }
    }

    private object FilterSpProvider {
        fun getFilterSp(): SharedPreferences {
            val context = AppContext.getContext()
            // A private preferences file that holds the two fetch timestamps written by saveCache.
            return context.getSharedPreferences("filter_share_pref", Context.MODE_PRIVATE)
        }
    }
    // 属性和成员变量及访问方法 ---------------------------------------------------------------------
    private fun getFilterSp2() = filterSp

    /**
     * Every call returns the same lazily built instance that the maps' "Original" entries hold.
     */
    fun getOriginalFilter() = originalFilterLazy
}
