/*
 * Sends the material feature's server requests and turns the replies into beans for callers. Every
 * call goes through ApiCallback.request with a URL made by buildUrl, a Params object that fills
 * the JSON request body and a Parser that turns the reply's data into the value given to the
 * callback. The topic list is also kept in a file, with its save time in FeedSharePrefs, and a
 * fresh copy is handed back on the UI thread without a network call. The shared total field is set
 * by each parsed page of fetchMyMaterials and lowered by each parsed deleteMaterial reply, so
 * getTotal is only meaningful after a page has loaded.
 */
package quanodor

import android.text.TextUtils
import bolts.Task
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RecommendArtifact
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import com.belsaren.quanodor.materialugc.bean.TopicBean
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.utils.FileUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * 素材相关接口请求，设计成单例
 */
class MaterialRepository : UgcLikeCountLoader<MaterialBean> {
    /**
     * Both default and getInstance return the same single instance, created when the companion is
     * first loaded, so total is shared by every caller.
     */
    companion object {

        private val instance = MaterialRepository()

        @JvmStatic
        val default: MaterialRepository
            get() = instance

        /** The same instance, as the material pages name it. */
        @JvmStatic
        fun getInstance(): MaterialRepository = instance
    }

    /**
     * Holds the total from the latest fetchMyMaterials reply. It starts at 0 and each
     * deleteMaterial reply lowers it by one, never below 0.
     */
    private var total: Int = 0

    /**
     * Flattens a three-level tree into one list: each grandchild becomes a TopicBean carrying its
     * top-level id, its child's id and its own id. For example, one top entry with two children of
     * three grandchildren each gives 6 beans. A missing child array skips that branch, but a
     * missing classifyId throws JSONException.
     */
    @Throws(JSONException::class)
    private fun parseTopicList(array: JSONArray): List<TopicBean> {
        val result = ArrayList<TopicBean>()
        val length = array.length()
        for (i in 0 until length) {
            // A top-level element that is not an object throws ClassCastException rather than
            // being skipped.
            val obj = array.get(i) as JSONObject
            val classifyOneId = obj.getLong("classifyId")
            val childArray = obj.optJSONArray("child")
            if (childArray != null) {
                val length1 = childArray.length()
                for (j in 0 until length1) {
                    val childObj = childArray.getJSONObject(j)
                    if (childObj != null) {
                        val classifyTwoId = childObj.getLong("classifyId")
                        val grandChildArray = childObj.optJSONArray("child")
                        if (grandChildArray != null) {
                            val length2 = grandChildArray.length()
                            for (k in 0 until length2) {
                                val topicObj = grandChildArray.getJSONObject(k)
                                if (topicObj != null) {
                                    val topicId = topicObj.getLong("classifyId")
                                    val topicName = topicObj.optString("classifyName")
                                    val recommend: Boolean
                                    val recType = topicObj.optInt("recType", 0)
                                    // Only recType exactly 1 marks a topic as recommended; a
                                    // missing recType defaults to 0, which gives false.
                                    recommend = 1 == recType
                                    result.add(TopicBean(classifyOneId, classifyTwoId, topicId, topicName, recommend))
                                }
                            }
                        }
                    }
                }
            }
        }
        return result
    }


    /**
     * Returns 0L when the cache answers and the request id otherwise. The cache is used only if
     * its time is in the past and younger than cacheMinutes; for example, 30 minutes gives a
     * window of 1,800,000 ms.
     */
    fun fetchTopicList(callback: ApiCallback.Callback2<List<TopicBean>>): Long {
        val preferences = FeedSharePrefs.getInstance()
        val lastTime = preferences.lastTakeTime
        val cacheMinutes = CutConfig.topicCacheMinutes
        val currentTime = System.currentTimeMillis()
        // Serve the cached topic list while it is still within the configured lifetime
        if (currentTime > lastTime && currentTime - lastTime < (cacheMinutes * 60) * 1000L) {
            // Reads the cache file with a 10 MiB size limit; a null body falls through to the
            // network request.
            val body = FileUtils2.readString(AppContext.getContext(), "topic_list_cache.json", 10 * 1024 * 1024L)
            if (body != null) {
                // A corrupt cache gives an empty list, and an empty list also falls through to the
                // network, so bad cache data never reaches the callback.
                val list: List<TopicBean> = try { parseTopicList(JSONArray(body)) } catch (e: JSONException) { emptyList() }
                if (!list.isEmpty()) {
                    val callable: Callable<Void?> = object : Callable<Void?> {
                        override fun call(): Void? {
                            callback.onSuccess(list)
                            return null
                        }
                    }
                    // Posting to the UI thread delivers the cached list only after this method has
                    // already returned 0L.
                    Task.call(callable, Task.UI_THREAD_EXECUTOR)
                    return 0L
                }
            }
        }
        return ApiCallback.request(buildUrl("cut/v2/classify/list"), TopicClassifyParams, object : ApiCallback.Parser<List<TopicBean>> {
            override fun parse(data: Any?): List<TopicBean> {
                if (data !is JSONArray) {
                    throw JSONException("data is not JSONArray type")
                }
                val list = parseTopicList(data)
                // The file is written and timestamped only after parseTopicList succeeds, so a bad
                // reply leaves the previous cache and its time unchanged.
                FileUtils2.writeString(AppContext.getContext(), data.toString(), "topic_list_cache.json")
                val preferences = FeedSharePrefs.getInstance()
                preferences.lastTakeTime = System.currentTimeMillis()
                return list
            }
        }, callback)
    }

    fun getTotal(): Int {
        return total
    }

    /**
     * The startFrom and offset values for the next page come from the nextFrom and offset of the
     * previous ResultPage.
     */
    fun fetchMyMaterials(startFrom: Long, offset: Long, count: Int,
                         supaNo: String?,
                         callback: ApiCallback.Callback2<ApiCallback.ResultPage<MaterialBean>>): Long {
        return ApiCallback.request(buildUrl("cut/v2/material/mine"), MineMaterialParams(startFrom, count, supaNo, offset), object : ApiCallback.Parser<ApiCallback.ResultPage<MaterialBean>> {
            override fun parse(data: Any?): ApiCallback.ResultPage<MaterialBean> {
                if (data !is JSONObject) {
                    throw JSONException("data is not JSONObject type")
                }
                // Each page overwrites total. A reply without total or nextFrom throws and fails
                // the whole page.
                total = data.getInt("total")
                val nextFrom = data.getLong("nextFrom")
                val offset = data.optLong("offset")
                // Any non-zero isEnd value means the last page.
                val isEnd = data.optInt("isEnd", 0) != 0
                val array = data.optJSONArray("materials")
                val list = ArrayList<MaterialBean>()

                if (array != null) {
                    for (i in 0 until array.length()) {
                        val bean = MaterialBean(array.getJSONObject(i))
                        // TextUtils.equals treats two nulls as equal, so a null supaNo matches a
                        // null current account.
                        bean.mine = TextUtils.equals(supaNo, AccountManager2.getSupaNo())
                        list.add(bean)
                    }
                }
                return ApiCallback.ResultPage(list, nextFrom, offset, isEnd, total)
            }
        }, callback)
    }

    /**
     * Sends op 1 to like and 0 to unlike; the callback gets true when the reply's ls is non-zero.
     */
    override fun queryLikeCount(item: MaterialBean, like: Boolean, callback: ApiCallback.Callback2<Boolean>): Long {
        return ApiCallback.request(buildUrl("cut/v2/material/like"), LikeMaterialParams(item, like),
                                   LikeResultParser(),
                                   callback)
    }

    /**
     * The reply body is ignored, and total drops by one each time a reply is parsed.
     */
    fun deleteMaterial(item: MaterialBean, callback: ApiCallback.Callback2<Boolean>): Long {
        return ApiCallback.request(buildUrl("cut/v2/material/delete"), DeleteMaterialParams(item), object : ApiCallback.Parser<Boolean> {
            override fun parse(data: Any?): Boolean {
                if (total > 0) {
                    total--
                }
                return true
            }
        }, callback)
    }

    /**
     * The callback gets true whenever the reply reaches the parser, whatever its content.
     */
    fun reportMaterial(item: MaterialBean, types: String, message: String, callback: ApiCallback.Callback2<Boolean>): Long {
        return ApiCallback.request(buildUrl("cut/v2/material/report"), ReportMaterialParams(item, types, message),
                                   AlwaysTrueParser,
                                   callback)
    }

    /**
     * Unlike the other calls, this one returns no request id.
     */
    fun fetchMaterialDetail(materialId: String, callback: ApiCallback.Callback2<MaterialBean>) {
        ApiCallback.request<MaterialBean>(buildUrl("cut/v2/material/detail"), MaterialDetailParams(materialId), MaterialDetailParser, callback)
    }

    fun fetchRelatedMaterials(materialId: String, resourceId: String?, needArtifacts: Boolean, callback: ApiCallback.Callback2<RelatedMaterial>) {
        ApiCallback.request<RelatedMaterial>(buildUrl("cut/v2/material/related"), RelatedMaterialParams(materialId, resourceId, needArtifacts), RelatedMaterialParser, callback)
    }

    /**
     * Adds exactly one slash between host and path: host "a" or "a/" with path "b" both give
     * "a/b". Paths here never start with a slash.
     */
    private fun buildUrl(path: String): String {
        val host = ApiConfig.getBaseUrl()
        val splash = if (host.endsWith("/")) "" else "/"
        return host + splash + path
    }


    private object TopicClassifyParams : ApiCallback.Params {
        override fun build(json: JSONObject) {
            // The body always sends the same three fixed top-level ids, so every cached list
            // covers just these.
            val classifyIds = "[800000,900000,1000000]"
            json.put("oneClassifyId", JSONArray(classifyIds))
        }
    }

    private class MineMaterialParams(val startFrom: Long, val count: Int, val supaNo: String?, val offset: Long) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("startFrom", startFrom)
            json.put("count", count)
            json.put("supaNo", supaNo)
            json.put("offset", offset)
            // Extra status 1 is sent only when the requested supaNo is not the current account's.
            if (!TextUtils.equals(supaNo, AccountManager2.getSupaNo())) {
                json.put("status", 1)
            }
        }
    }

    private class MaterialDetailParams(val materialId: String) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("material_id", materialId)
        }
    }

    /**
     * Always asks from position 0 for 10 materials; the artifactCount of 5 is sent only when
     * needArtifacts is true.
     */
    private class RelatedMaterialParams(val id: String, val resourceId: String?, val needArtifacts: Boolean) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("id", id)
            json.put("resourceId", resourceId)
            json.put("startFrom", 0)
            if (needArtifacts) {
                json.put("artifactCount", 5)
            }
            json.put("materialCount", 10)
        }
    }
    
    private class LikeMaterialParams(val instance: MaterialBean, val like: Boolean) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("material_id", instance.materialId)
            json.put("op", if (like) 1 else 0)
        }
    }

    private class DeleteMaterialParams(val instance: MaterialBean) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("material_id", instance.materialId)
        }
    }

    private class ReportMaterialParams(val instance: MaterialBean, val type: String, val msg: String) : ApiCallback.Params {
        override fun build(json: JSONObject) {
            json.put("material_id", instance.materialId)
            json.put("type", type)
            json.put("msg", msg)
        }
    }
    /**
     * Public and stateless, unlike the private parsers, and queryLikeCount makes a new one per
     * call.
     */
    class LikeResultParser : ApiCallback.Parser<Boolean> {
        @Throws(JSONException::class)
        override fun parse(data: Any?): Boolean {
            return parseLikeResult(data)
        }

        @Throws(JSONException::class)
        private fun parseLikeResult(data: Any?): Boolean {
            if (data !is JSONObject) {
                throw JSONException("data is not JSONObject type")
            }
            // A reply without ls throws JSONException, so the callback gets no result.
            val ls = data.getInt("ls")
            return ls != 0
        }
    }
    /**
     * Declared nullable, but parseMaterial never returns null: a non-object reply throws instead.
     */
    private object MaterialDetailParser : ApiCallback.Parser<MaterialBean?> {
        override fun parse(data: Any?): MaterialBean? {
            return parseMaterial(data)
        }

        private fun parseMaterial(data: Any?): MaterialBean {
            if (data !is JSONObject) {
                throw JSONException("data is not JSONObject type")
            }
            return MaterialBean(data)

        }
    }
    private object RelatedMaterialParser : ApiCallback.Parser<RelatedMaterial?> {
        override fun parse(data: Any?): RelatedMaterial? {
            return parseMaterialPage(data)
        }

        private fun parseMaterialPage(data: Any?): RelatedMaterial {
            if (data !is JSONObject) {
                throw JSONException("data is not JSONObject type")
            }
            // Stays null, not empty, when artifacts is missing or empty. Entries that are not
            // objects are skipped, so the list can be shorter than the array.
            var artifacts: ArrayList<RecommendArtifact>? = null
            val jsonArray = data.optJSONArray("artifacts")
            if (jsonArray != null && jsonArray.length() > 0) {
                artifacts = ArrayList(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    val artifact: Any? = jsonArray.optJSONObject(i)
                    if (artifact is JSONObject) {
                        val bean = RecommendArtifact(artifact)
                        artifacts.add(bean)
                    }
                }
            }
            // Same rules as artifacts: null when missing or empty, with non-object entries
            // dropped.
            var materials: ArrayList<MaterialBean>? = null
            val materialsJsonArray = data.optJSONArray("materials")
            if (materialsJsonArray != null && materialsJsonArray.length() > 0) {
                materials = ArrayList(materialsJsonArray.length())
                for (i in 0 until materialsJsonArray.length()) {
                    val materialJsonObj: Any? = materialsJsonArray.optJSONObject(i)
                    if (materialJsonObj is JSONObject) {
                        val bean = MaterialBean(materialJsonObj)
                        materials.add(bean)
                    }
                }
            }
            return RelatedMaterial(artifacts, materials)


        }
    }
    /**
     * Ignores the reply data entirely and always yields true.
     */
    private object AlwaysTrueParser : ApiCallback.Parser<Boolean> {
        override fun parse(data: Any?): Boolean {
            return parseTrue(data)
        }

        private fun parseTrue(data: Any?): Boolean {
            return true
        }
    }
}
