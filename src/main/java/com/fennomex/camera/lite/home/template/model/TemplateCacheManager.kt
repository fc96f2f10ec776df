/*
 * Fetches template categories and template lists through UploadClient.postJson and keeps the last
 * responses as JSON files, with their save times in SharedPreferences. Each request builds its
 * path from ApiConfig's base URL and passes a params filler plus a mapper. The mappers call the
 * internal cache methods to store a non-empty response and the parse methods to turn it into a
 * PagedResult. Freshness checks compare a stored time with RemoteConfig's cache hours, and
 * fetchAllCategories reads its file instead of posting while that time is fresh. It also filters
 * template use records from TemplateDatabase by whether their files exist on disk.
 */
package com.fennomex.camera.lite.home.template.model

import android.content.SharedPreferences
import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.lite.home.template.db.TemplateDatabase
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.FileUtils2
import com.fennomex.camera.lite.utils.TemplateStore
import org.json.JSONObject
import quanodor.ApiConfig
import quanodor.AppContext
import quanodor.PagedResult
import quanodor.RemoteConfig
import quanodor.StickerInfo
import quanodor.TemplateDao
import quanodor.TemplateUseRecord
import quanodor.UploadClient
import java.io.File

object TemplateCacheManager {
    /**
     * Opened on first use, so no preferences are read until a cache method runs.
     */
    private val templateSp: SharedPreferences by lazy {
        TemplateSpProvider.invoke()
    }

    /**
     * Set by getAvailableRecords and stays 0 until that method has run.
     */
    private var availableRecordCount: Int = 0
    /**
     * Set by getRecordsWithFiles to the number of finished works whose file exists.
     */
    private var existingFileCount: Int = 0

    // True while the cached full category list is younger than the configured number of hours.
    private val isAllCategoryCacheFresh: Boolean
        get() {
            // Cache age in ms is compared with RemoteConfig.getTemplateCacheHours(1) hours times
            // 3,600,000; a value of 2 allows 7,200,000 ms. A missing timestamp reads as 0, so the
            // age is the whole epoch time and the check is false.
            return System.currentTimeMillis() - this.templateSp.getLong(
                "get_all_data_time",
                0
            ) < (RemoteConfig.getTemplateCacheHours(1) * 60 * 1000 * 60)
        }

    /**
     * The database and DAO are looked up again on every call; nothing here keeps them.
     */
    private fun getRecordDao(): TemplateDao {
        return TemplateDatabase.getDatabase(CameraApp.getInstance()).getUseRecordDao()
    }

    /**
     * A stored time of 0 makes isAllCategoryCacheFresh false, so the next fetchAllCategories
     * goes to the network.
     */
    fun clearAllCategoryCacheTime() {
        templateSp.edit().putLong("get_all_data_time", 0).apply()
    }

    // True while the cached first category page is younger than the configured number of hours.
    val isCategoryCacheFresh: Boolean
        get() {
            // Uses the same hour rule as isAllCategoryCacheFresh, but reads get_data_time_new,
            // which cacheCategoryList writes.
            return System.currentTimeMillis() - this.templateSp.getLong(
                "get_data_time_new",
                0
            ) < (RemoteConfig.getTemplateCacheHours(1) * 60 * 1000 * 60)
        }

    /**
     * Reads the first-page file with a size argument of 10 * 1024 * 1024 = 10,485,760, and does
     * not check isCategoryCacheFresh, so callers decide whether the data is too old.
     */
    fun loadCategoriesFromCache(): PagedResult<TemplateBean>? {
        val json = FileUtils2.readString(
            AppContext.getContext(),
            "template_cache_file_new.json",
            (10 * 1024 * 1024).toLong()
        ) ?: return null
        // A blank file also gives null, while malformed text makes the JSONObject constructor
        // throw JSONException.
        if (!json.isNullOrBlank()) {
            return parseCategoryList(JSONObject(json))
        }
        return null
    }

    /**
     * The file name is the base name with the id appended, so classifyId 42 reads
     * template_cache_file_new.json42.
     */
    fun loadTemplatesFromCache(classifyId: Long): PagedResult<StickerInfo>? {
        val json = FileUtils2.readString(
            AppContext.getContext(),
            "template_cache_file_new.json$classifyId",
            (10 * 1024 * 1024).toLong()
        ) ?: return null
        if (!json.isNullOrBlank()) {
            return parseTemplateList(JSONObject(json), classifyId)
        }
        return null
    }

    // True while the cached template list of the category is younger than the configured number of hours.
    fun isTemplateCacheFresh(classifyId: Long): Boolean {
        // For classifyId 42 the key is get_data_time_new42, the same key that cacheTemplateList
        // writes.
        return System.currentTimeMillis() - this.templateSp.getLong(
            "get_data_time_new$classifyId",
            0
        ) < (RemoteConfig.getTemplateCacheHours(1) * 60 * 1000 * 60)
    }

    /**
     * A base of api/ plus cut/x gives api/cut/x, and a base of api gives the same because the
     * slash is inserted; a null subPath is appended as the text null.
     */
    private fun buildTemplatePath(subPath: String?): String {
        val base = ApiConfig.getBaseUrl()
        val separator = if (base.endsWith("/")) "" else "/"
        return base + separator + subPath
    }

    /**
     * Returns the count from the last getAvailableRecords call, not a fresh query.
     */
    fun getAvailableRecordCount(): Int {
        return this.availableRecordCount
    }

    /**
     * Keeps only records whose template.zip exists, and stores that count for
     * getAvailableRecordCount.
     */
    fun getAvailableRecords(): List<TemplateUseRecord> {
        val allRecords = getRecordDao().getUseTemplate()
        val available = ArrayList<TemplateUseRecord>()
        for (record in allRecords) {
            if (isTemplateDownloaded(record.templateId)) {
                available.add(record)
            }
        }
        availableRecordCount = available.size
        return available
    }

    /**
     * Keeps finished works whose finishFilePath names an existing file and stores that count in
     * existingFileCount.
     */
    fun getRecordsWithFiles(): List<TemplateUseRecord> {
        val allRecords = getRecordDao().getFinishWorks()
        val available = ArrayList<TemplateUseRecord>()
        for (record in allRecords) {
            val file = File(record.finishFilePath)
            if (file.exists()) {
                available.add(record)
            }
        }
        existingFileCount = available.size
        return available
    }

    /**
     * With the defaults the request carries c_num 15, t_num -1 and c_startFrom 0. Only a call with
     * startFrom 0 refreshes the first-page cache, through CategoryPageMapper.
     */
    fun fetchCategories(startFrom: Long = 0, num: Int = 15, totalNum: Int = -1): PagedResult<TemplateBean> {
        val path = buildTemplatePath("cut/v4/cutout/template/classify/list")
        return UploadClient.postJson(
            path,
            CategoryParamsFiller(num, totalNum, startFrom),
            CategoryPageMapper(startFrom)
        ) as PagedResult<TemplateBean>
    }

    fun fetchAllCategories(): PagedResult<TemplateCategory> {
        // When the time is fresh but the file is missing or blank, control falls through to the
        // network request below.
        if (isAllCategoryCacheFresh) {
            val json = FileUtils2.readString(
                AppContext.getContext(),
                "ALL_template_cache_file.json",
                (10 * 1024 * 1024).toLong()
            )
            if (!json.isNullOrBlank()) {
                return parseAllCategoryList(JSONObject(json))
            }
        }
        // Uses the same endpoint as fetchCategories but with CategoryDefaultsApplier's fixed
        // values; CategoryListMapper caches a non-empty response, which also resets the freshness
        // time.
        val path = buildTemplatePath("cut/v4/cutout/template/classify/list")
        return UploadClient.postJson(
            path,
            CategoryDefaultsApplier,
            CategoryListMapper
        ) as PagedResult<TemplateCategory>
    }

    /**
     * persist defaults to false, so a response is cached only when a caller asks for it. The cache
     * is keyed by classifyId and not by startFrom, so a persisted later page replaces the stored
     * list.
     */
    fun fetchTemplates(classifyId: Long, startFrom: Long = 0, num: Int = -1, persist: Boolean = false): PagedResult<StickerInfo> {
        val path = buildTemplatePath("cut/v4/cutout/template/list")
        return UploadClient.postJson(
            path,
            TemplateParamsFiller(classifyId, num, startFrom),
            TemplateListMapper(persist, classifyId)
        ) as PagedResult<StickerInfo>
    }

    /**
     * Keeps a category only when parseCategory gives it a non-null, non-empty templates list, and
     * wraps each kept one in TemplateBean. A missing classifyList gives an empty items list, a
     * non-JSONObject input returns an untouched PagedResult, and a missing nextFrom makes getLong
     * throw JSONException.
     */
    internal fun parseCategoryList(json: Any?): PagedResult<TemplateBean> {
        val result = PagedResult<TemplateBean>()
        if (json is JSONObject) {
            val classifyList = json.optJSONArray("classifyList")
            val validCategories = ArrayList<TemplateBean>()
            val count = classifyList?.length() ?: 0
            for (i in 0 until count) {
                val item = classifyList!!.getJSONObject(i)
                val category = parseCategory(item)
                if (!category.templates.isNullOrEmpty()) {
                    validCategories.add(TemplateBean(category))
                }
            }
            result.items = validCategories
            result.pageIndex = json.optInt("total")
            result.total = json.getLong("nextFrom")
            // Only isEnd 1 marks the result finished; 0, any other value or a missing key gives
            // false.
            result.finished = json.optInt("isEnd") == 1
        }
        return result
    }

    /**
     * Nothing is written when classifyList is absent or empty, so an empty response keeps the
     * previous file and its time.
     */
    internal fun cacheCategoryList(json: JSONObject) {
        val classifyList = json.optJSONArray("classifyList")
        val count = classifyList?.length() ?: 0
        if (count <= 0) {
            return
        }
        FileUtils2.writeString(
            AppContext.getContext(),
            json.toString(),
            "template_cache_file_new.json"
        )
        // The time is saved only after the file write, so a fresh time is never recorded for a
        // file this call did not write.
        templateSp.edit().putLong("get_data_time_new", System.currentTimeMillis()).apply()
    }

    /**
     * Follows the same parsing rules as parseCategoryList, but returns the TemplateCategory
     * objects without wrapping them.
     */
    internal fun parseAllCategoryList(json: Any?): PagedResult<TemplateCategory> {
        val result = PagedResult<TemplateCategory>()
        if (json is JSONObject) {
            val classifyList = json.optJSONArray("classifyList")
            val validCategories = ArrayList<TemplateCategory>()
            val count = classifyList?.length() ?: 0
            for (i in 0 until count) {
                val item = classifyList!!.getJSONObject(i)
                val category = parseCategory(item)
                if (!category.templates.isNullOrEmpty()) {
                    validCategories.add(category)
                }
            }
            result.items = validCategories
            result.pageIndex = json.optInt("total")
            result.total = json.getLong("nextFrom")
            result.finished = json.optInt("isEnd") == 1
        }
        return result
    }

    /**
     * Stores the full list in its own file and under its own time key, so it never overwrites the
     * first-page cache.
     */
    internal fun cacheAllCategoryList(json: JSONObject) {
        val classifyList = json.optJSONArray("classifyList")
        val count = classifyList?.length() ?: 0
        if (count <= 0) {
            return
        }
        FileUtils2.writeString(
            AppContext.getContext(),
            json.toString(),
            "ALL_template_cache_file.json"
        )
        templateSp.edit().putLong("get_all_data_time", System.currentTimeMillis()).apply()
    }

    /**
     * Every entry becomes a StickerInfo with no filtering, using classifyId narrowed to Int. An id
     * above Int.MAX_VALUE wraps, so 2,147,483,648 becomes -2,147,483,648.
     */
    internal fun parseTemplateList(json: Any?, classifyId: Long): PagedResult<StickerInfo> {
        val result = PagedResult<StickerInfo>()
        if (json is JSONObject) {
            val templateList = json.optJSONArray("templateList")
            val validTemplates = ArrayList<StickerInfo>()
            val count = templateList?.length() ?: 0
            for (i in 0 until count) {
                val item = templateList!!.getJSONObject(i)
                val template = StickerInfo(item, classifyId.toInt(), "")
                validTemplates.add(template)
            }
            result.items = validTemplates
            result.pageIndex = json.optInt("total")
            result.total = json.getLong("nextFrom")
            result.finished = json.optInt("isEnd") == 1
        }
        return result
    }

    /**
     * Follows the same empty-list rule as cacheCategoryList, with classifyId appended to both the
     * file name and the time key.
     */
    internal fun cacheTemplateList(json: JSONObject, classifyId: Long) {
        val templateList = json.optJSONArray("templateList")
        val count = templateList?.length() ?: 0
        if (count <= 0) {
            return
        }
        FileUtils2.writeString(
            AppContext.getContext(),
            json.toString(),
            "template_cache_file_new.json$classifyId"
        )
        templateSp.edit().putLong("get_data_time_new$classifyId", System.currentTimeMillis()).apply()
    }

    /**
     * Each insert is followed by an EventBusUtils message with code 17.
     */
    fun saveRecord(record: TemplateUseRecord) {
        getRecordDao().insert(record)
        EventBusUtils.post(EventBusUtils.EventMessage<Any>(17))
    }

    fun deleteRecord(record: TemplateUseRecord) {
        getRecordDao().update(record)
    }

    /**
     * A null templateId is passed on as an empty string, and when TemplateStore returns no
     * directory the template counts as not downloaded.
     */
    private fun isTemplateDownloaded(templateId: String?): Boolean {
        val dir = TemplateStore.getTemplateDir(templateId ?: "") ?: return false
        return File(dir, "template.zip").exists()
    }
}
