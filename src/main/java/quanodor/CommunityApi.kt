/*
 * Wraps the community backend's JSON endpoints in one singleton. Each public call gives
 * UploadClient.postJson a URL, a lambda that fills the request JSONObject, and a parser that turns
 * the response payload (a JSONObject or a JSONArray) into beans or a PagedResult. Most fetchers
 * turn an UploadException into null, while the calls declared @Throws let it reach the caller.
 * Some responses are also written to local JSON cache files: the own profile, the first page of
 * own contents and the search hot words. The getCached methods read these back, and a
 * SharedPreferences timestamp, written when own contents are cached, drives isUserInfoCacheFresh.
 * removeCachedComment edits the follow-feed cache file in place to drop one comment.
 */
package quanodor

import android.content.Context
import android.content.SharedPreferences
import com.belsaren.quanodor.free.community.bean.CommunityComment
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.CommunityRecommendBean
import com.belsaren.quanodor.free.community.bean.CommunitySearchHotWord
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.free.community.bean.PublishBean
import com.belsaren.quanodor.free.community.CommunityManager
import com.fennomex.camera.lite.utils.FileUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CommunityApi {
    private const val PREF_NAME = "community_share_pref"
    /**
     * Holds System.currentTimeMillis() from the last time the first page of the current user's
     * contents was cached; only fetchContentPage writes it.
     */
    private const val KEY_USER_HOME_CACHE_TIME = "sp_k_u_h_d_t"
    /**
     * Stored as an Int, 1 for allowed and 0 for refused; a missing key means the user has not
     * chosen, which getPushSetting reports as null.
     */
    private const val KEY_ALLOW_PUSH = "sp_k_p_t_a"
    /**
     * This is read when the object is first used, so CommunityManager.getContext() must already be set
     * by then.
     */
    private val prefs: SharedPreferences = CommunityManager.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Patches the cached follow feed: finds the resource whose resourceId matches
     * comment.belongResourceId, lowers its commentNum, drops the comment with the same id and
     * rewrites the whole file. Any exception, such as unparseable JSON, is swallowed and leaves
     * the file as it was.
     */
    fun removeCachedComment(comment: CommunityComment) {
        try {
            val feedInfo = FileUtils2.readFile(CommunityManager.getContext(), "community_follow_feed_cache_file.json", 10485760L)
            val feedJson = JSONObject(feedInfo)
            val resourceList = feedJson.optJSONArray("resourceList")
            if (resourceList != null) {
                val length = resourceList.length()
                var targetContent: JSONObject? = null
                for (i in 0 until length) {
                    val contentJson = resourceList.optJSONObject(i) ?: continue
                    // Only the first resource with a matching id is changed; later duplicates are
                    // left alone.
                    if (comment.belongResourceId == contentJson.optString("resourceId")) {
                        targetContent = contentJson
                        break
                    }
                }

                if (targetContent != null) {
                    // commentNum drops by one even if the comment is not found in the embedded
                    // commentList below. A missing commentNum reads as 0, so it becomes -1.
                    targetContent.put("commentNum", targetContent.optInt("commentNum") - 1)

                    val commentList = targetContent.optJSONArray("commentList")
                    if (commentList != null) {
                        val cLength = commentList.length()
                        for (i in 0 until cLength) {
                            val contentJson = commentList.optJSONObject(i) ?: continue
                            if (comment.id == contentJson.optString("id")) {
                                commentList.remove(i)
                                break
                            }
                        }

                        // The file is rewritten only when the resource has a commentList, so a
                        // resource without one keeps its old count on disk even though it was
                        // lowered in memory.
                        FileUtils2.writeFile(CommunityManager.getContext(), feedJson.toString(), "community_follow_feed_cache_file.json")
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null when the request fails or when the payload is not a JSONObject (see
     * parseContent).
     */
    fun fetchContent(resourceId: String): CommunityContent? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/info", {
                it.put("resourceId", resourceId)
            }, ::parseContent) as CommunityContent?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * Returns up to count related items for resourceId; null on an UploadException or when the
     * payload is not a JSONArray.
     */
    fun fetchRecommendList(resourceId: String, count: Int = 4): List<CommunityContent>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/recommend", {
                it.put("pageSize", count)
                it.put("resourceId", resourceId)
            }, ::parseContentList) as List<CommunityContent>?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * Makes at most three attempts in total. With attempts at 3, failures leave 2, then 1, then 0,
     * and the third UploadException is rethrown. The response handler returns the payload
     * unchanged and it is ignored.
     */
    @Throws(UploadException::class)
    fun followUser(userId: String) {
        var attempts = 3
        while (true) {
            try {
                UploadClient.postJson(ApiConfig.baseUrl() + "cut/v1/follow", {
                    it.put("supaNo", userId)
                }, { it })
                return
            } catch (e: UploadException) {
                attempts--
                if (attempts <= 0) throw e
            }
        }
    }

    /**
     * Same retry loop as followUser: up to three attempts, then the last UploadException reaches
     * the caller.
     */
    @Throws(UploadException::class)
    fun unfollowUser(userId: String) {
        var attempts = 3
        while (true) {
            try {
                UploadClient.postJson(ApiConfig.baseUrl() + "cut/v1/unfollow", {
                    it.put("supaNo", userId)
                }, { it })
                return
            } catch (e: UploadException) {
                attempts--
                if (attempts <= 0) throw e
            }
        }
    }

    /**
     * A null or blank userId asks for the current user's own home info. With org.json, put with a
     * null value removes the key, so a null id leaves supaNo out of the request.
     */
    fun fetchUserInfo(userId: String? = null): CommunityUserInfo? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/user/home", {
                it.put("supaNo", userId)
            }, {
                // only the current user's own info is cached
                if (userId.isNullOrBlank()) {
                    // The raw payload is stored before parsing, so getCachedMineInfo later parses
                    // exactly what the server sent.
                    FileUtils2.writeFile(CommunityManager.getContext(), it.toString(), "community_mine_info_cache_file.json")
                }
                parseUserInfo(it)
            }) as CommunityUserInfo?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * startFrom is the paging cursor; callers pass it back for the next page. The default count
     * comes from getUserInfoCachePageSize().
     */
    fun fetchContentPage(userId: String? = null, startFrom: Long = 0L, count: Int = getUserInfoCachePageSize()): PagedResult<CommunityContent>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/content", {
                it.put("supaNo", userId)
                it.put("count", count)
                it.put("startFrom", startFrom)
            }, {
                // Only the first page of the current user's own content is cached. The timestamp
                // later read by isUserInfoCacheFresh is set only here.
                if (startFrom == 0L) {
                    if (userId.isNullOrBlank()) {
                        FileUtils2.writeFile(CommunityManager.getContext(), it.toString(), "community_mine_info_content_cache_file.json")
                        // Written only together with the cache file above, so the freshness check
                        // follows the age of the cached first page.
                        prefs.edit().putLong(KEY_USER_HOME_CACHE_TIME, System.currentTimeMillis()).apply()
                    }
                }
                parseContentPage(it)
            }) as PagedResult<CommunityContent>?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * createId is sent under the key desc.
     */
    @Throws(UploadException::class)
    fun transferContent(resourceId: String, createId: String?) {
        UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/transfer", {
            it.put("desc", createId)
            it.put("resourceId", resourceId)
        }, {})
    }

    @Throws(UploadException::class)
    fun likeResource(resourceId: String, resourceType: Int, liked: Boolean) {
        UploadClient.postJson(ApiConfig.baseUrl() + "v1/resource/like", {
            it.put("resource_id", resourceId)
            it.put("resource_type", resourceType)
            it.put("op", if (liked) 1 else 0)
        }, {})
    }

    /**
     * Reads the own-profile file written by fetchUserInfo. A missing or blank file gives null, but
     * the JSONObject constructor is not guarded here, so malformed contents throw JSONException to
     * the caller.
     */
    fun getCachedMineInfo(): CommunityUserInfo? {
        val cache = FileUtils2.readFile(CommunityManager.getContext(), "community_mine_info_cache_file.json",
                10485760L)
        return if (cache.isNullOrBlank()) null else parseUserInfo(JSONObject(cache))
    }

    /**
     * Only checks that the file has non-blank text; it does not parse it.
     */
    fun hasCachedMineInfo(): Boolean {
        val cache = FileUtils2.readFile(CommunityManager.getContext(), "community_mine_info_cache_file.json", 10485760L)
        return !cache.isNullOrBlank()
    }

    /**
     * Reads the first-page file written by fetchContentPage. As with getCachedMineInfo, malformed
     * JSON throws instead of returning null.
     */
    fun getCachedMineContents(): PagedResult<CommunityContent>? {
        val cache = FileUtils2.readFile(CommunityManager.getContext(), "community_mine_info_content_cache_file.json",
                10485760L)
        return if (cache.isNullOrBlank()) null else parseContentPage(JSONObject(cache))
    }

    /**
     * With no stored timestamp the default is the current time, so the age is about 0 and the
     * cache counts as fresh. The window is hours converted to milliseconds; for example, 2 hours
     * gives 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    fun isUserInfoCacheFresh(): Boolean {
        val lastTime = prefs.getLong(KEY_USER_HOME_CACHE_TIME, System.currentTimeMillis())
        return (System.currentTimeMillis() - lastTime) < getUserInfoCacheHours() * 60 * 60 * 1000
    }

    @Throws(UploadException::class)
    fun reportContent(resourceType: Int, content: Map<String, String>) {
        // Type 0 reports content and type 1 reports a user. Any other value returns at once and
        // sends nothing.
        val url = when (resourceType) {
            0 -> "v1/content/report"
            1 -> "v1/user/report"
            else -> return
        }
        UploadClient.postJson(ApiConfig.baseUrl() + url, {
            // Every map entry is copied into the body as a string field, so callers choose the
            // exact keys the endpoint expects.
            for ((key, value) in content) it.put(key, value)
        }, {})
    }

    /**
     * Uploads the file at path through UploadClient.uploadFile with progress reported to listener.
     * The response text is parsed as a JSON array and its first object is returned; createContent
     * takes these objects in its resourceArray.
     */
    @Throws(Throwable::class)
    fun uploadResource(
        uniqueId: String,
        path: String,
        resourceType: Int,
        listener: UploadProgressListener?
    ): JSONObject {
        val resp = UploadClient.uploadFile(
            uniqueId,
            ApiConfig.baseUrl() + "v1/content/upload",
            path,
            resourceType.toString(),
            listener
        )
        // An empty array, or a first element that is not an object, ends in UploadException. Text
        // that is not a JSON array makes the JSONArray constructor throw JSONException.
        return JSONArray(resp).optJSONObject(0)
            ?: throw UploadException(" json exception")
    }

    @Throws(UploadException::class)
    fun createContent(bean: PublishBean, resourceArray: JSONArray): String {
        return UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/create", {
            // canRemake is sent as 1 or 0 under allowReusable.
            it.put("allowReusable", if (bean.canRemake) 1 else 0)
            it.put("contentType", bean.getValidationError())
            it.put("contents", resourceArray)
            it.put("description", bean.content)
            it.put("location", bean.location)
            it.put("permission", bean.permission)
            it.put("templateUrl", bean.templateUrl)
            it.put("baseId", bean.resourceId)
            it.put("templateId", bean.templateId)
        }, { data ->
            if (data is Int || data is String || data is Long) data.toString() else "0"
        }) as String

    }

    /**
     * Unlike the other cache readers, a malformed file is caught here and gives null instead of an
     * exception.
     */
    fun getCachedSearchHotWords(): List<CommunitySearchHotWord>? {
        val info = FileUtils2.readFile(CommunityManager.getContext(), "search_hot_word_cache_file.json", 10485760L)
        return if (info.isNullOrBlank()) null else try {parseSearchHotWords(
            JSONArray(info)
        )} catch (e: JSONException) { null}
    }

    /**
     * Failures from postJson are not caught here. On success the payload is parsed first and then
     * written as the hot-word cache that getCachedSearchHotWords reads back as a JSONArray.
     */
    fun fetchSearchHotWords(): List<CommunitySearchHotWord>? {
        return UploadClient.postJson(ApiConfig.baseUrl() + "v1/hot/word", {}, {
            val searchHotWords = parseSearchHotWords(it)
            FileUtils2.writeFile(CommunityManager.getContext(), it.toString(), "search_hot_word_cache_file.json")
            searchHotWords
        }) as List<CommunitySearchHotWord>?
    }

    /**
     * The response version is stored in PagedResult.cacheTime; callers can pass it back as version
     * with later pages.
     */
    fun searchUsers(pageIndex: Int = 1, pageSize: Int = 20, version: Long = 0L, word: String ): PagedResult<CommunityUserInfo>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/user/search", {
                it.put("pageIndex", pageIndex)
                it.put("pageSize", pageSize)
                it.put("version", version)
                it.put("word", word)
            }, ::parseUserPage) as PagedResult<CommunityUserInfo>?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * Works like searchUsers, but each result is a CommunityContent wrapped in a
     * CommunityRecommendBean (see parseFeedPage).
     */
    fun searchContents(pageIndex: Int = 1, pageSize: Int = 20, version: Long = 0L, word: String ):PagedResult<CommunityRecommendBean>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/search", {
                it.put("pageIndex", pageIndex)
                it.put("pageSize", pageSize)
                it.put("version", version)
                it.put("word", word)
            }, ::parseFeedPage) as PagedResult<CommunityRecommendBean>?
        } catch (e: UploadException) {
            null
        }
    }

    @Throws(UploadException::class)
    fun recordVlogView(resourceId: String) {
        UploadClient.postJson(ApiConfig.baseUrl() + "v1/vlog/record", {
            it.put("resourceId", resourceId)
        }, {})
    }

    @Throws(UploadException::class)
    fun removeContent(resourceId: String) {
        UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/remove", {
            it.put("id", resourceId)
        }, {})
    }

    /**
     * Only an UploadException is caught. The id conversion below runs inside the request lambda,
     * and a non-numeric id throws NumberFormatException to the caller.
     */
    fun fetchContentList(userId: String, idList: List<String>): List<CommunityContent>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/content/list", {
                it.put("supaNo", userId)
                // The ids are sent as numbers. For example, ["12", "7"] is mapped to 12 and 7,
                // joined into "[12, 7]" and parsed into a JSONArray of integers.
                it.put("ids", JSONArray("[" + idList.map { it.toInt() }.joinToString() + "]"))
            }, ::parseContentList) as List<CommunityContent>?
        } catch (e: UploadException) {
            null
        }
    }

    /**
     * A top-level comment on a resource: commentType 0 with only resourceId set.
     */
    fun postComment(content: String, resourceId: String): CommunityComment {
        return sendCommentRequest(
            0,
            resourceId,
            content,
            commentId = null, originReplyId = null, originUserId = null
        )
    }

    /**
     * A reply to a comment with no origin reply or user, the same as postReplyTo with both left
     * null.
     */
    fun postReply(content: String, commentId: String): CommunityComment {
        return postReplyTo(content, commentId)
    }

    /**
     * commentType 1. originReplyId and originUserId identify the reply being answered inside the
     * comment's thread.
     */
    fun postReplyTo(
        content: String,
        commentId: String,
        originReplyId: String? = null,
        originUserId: String? = null
    ): CommunityComment {
        return sendCommentRequest(
            1,
            resourceId = null,
            content,
            commentId,
            originReplyId,
            originUserId
        )
    }

    // commentType 0 comments on a resource, 1 replies to a comment; the answer is the stored comment
    // (its id and author), which the screens give their local row.
    private fun sendCommentRequest(
        commentType: Int,
        resourceId: String? = null,
        content: String,
        commentId: String? = null,
        originReplyId: String? = null,
        originUserId: String? = null
    ): CommunityComment {
        return UploadClient.postJson(ApiConfig.baseUrl() + "v1/comment/add", {
            with(it) {
                put("commentLevel", commentType)
                put("content", content)
                // Only the fields for the chosen level are added; for any commentType other than 0
                // or 1, only commentLevel and content are sent.
                if (commentType == 0) {
                    put("resourceId", resourceId)
                } else if (commentType == 1) {
                    put("commentId", commentId)
                    // originUserId is sent only together with a non-blank originReplyId, so a user
                    // id given alone is dropped.
                    if (!originReplyId.isNullOrBlank()) {
                        put("originReplyId", originReplyId)
                        put("originUserId", originUserId)
                    }
                }
            }
        }, { CommunityComment(it as? JSONObject) })
    }

    /**
     * commentType uses the same levels as sendCommentRequest (0 comment, 1 reply) and defaults to
     * 0. No exception is caught here.
     */
    fun deleteComment(commentType: Int = 0, commentId: String) {
        UploadClient.postJson(ApiConfig.baseUrl() + "v1/comment/delete", {
            with(it) {
                put("commentLevel", commentType)
                put("commentId", commentId)
            }
        }, {})
    }

    /**
     * cursor is sent as pageIndex. When supportFail is true an UploadException is rethrown so the
     * caller can tell a failure apart from an empty page; otherwise it becomes null.
     */
    fun fetchCommentPage(
        resourceId: String,
        cursor: Long = 0L,
        pageSize: Int = 20,
        supportFail: Boolean = false
    ): PagedResult<CommunityComment>? {
        return try {
            UploadClient.postJson(ApiConfig.baseUrl() + "v1/comment/list", {
                with(it) {
                    put("resourceId", resourceId)
                    put("pageIndex", cursor)
                    put("pageSize", pageSize)
                }
            }, ::parseCommentPage) as PagedResult<CommunityComment>?

        } catch (e: UploadException) {
            if (supportFail) { throw e }
            null
        }
    }

    /**
     * No exception is caught here. The result is null when the payload lacks a replyList array
     * (see parseReplyPage).
     */
    fun fetchReplyPage(
        commentId: String,
        cursor: Long = 0L,
        pageSize: Int = 20
    ): PagedResult<CommunityComment>? {
        return UploadClient.postJson(ApiConfig.baseUrl() + "v1/comment/reply/list", {
            with(it) {
                put("id", commentId)
                put("pageIndex", cursor)
                put("pageSize", pageSize)
            }
        }, ::parseReplyPage) as PagedResult<CommunityComment>?
    }

    /**
     * Three states: null when the key was never written (the -1 default), false for 0 and true for
     * any other stored value.
     */
    fun getPushSetting(): Boolean? {
        val value = prefs.getInt(KEY_ALLOW_PUSH, -1)
        return if (value == -1) null else value != 0
    }

    fun setPushSetting(allow: Boolean) {
        prefs.edit().putInt(KEY_ALLOW_PUSH, if (allow) 1 else 0).apply()
    }

    /**
     * Any payload that is not a JSONObject, including null, gives null.
     */
    private fun parseContent(data: Any?): CommunityContent? {
        return if (data is JSONObject) CommunityContent(data) else null
    }

    /**
     * Elements that are not JSON objects are skipped, so the list can be shorter than the array. A
     * non-array payload gives null, not an empty list.
     */
    private fun parseContentList(data: Any?): List<CommunityContent>? {
        return if (data is JSONArray) {
            val result = mutableListOf<CommunityContent>()
            val length = data.length()
            for (i in 0 until length) {
                val item = data.optJSONObject(i) ?: continue
                result.add(CommunityContent(item))
            }
            result
        } else null
    }

    private fun parseUserInfo(data: Any?): CommunityUserInfo? {
        return if (data is JSONObject) CommunityUserInfo(data) else null
    }

    /**
     * Never returns null. A payload that is not an object, or has no content array, gives a
     * PagedResult with default fields.
     */
    private fun parseContentPage(data: Any?): PagedResult<CommunityContent> {
        val result = PagedResult<CommunityContent>()
        if (data is JSONObject) {
            val contentJsonArray = data.optJSONArray("content")
            if (contentJsonArray != null) {
                val list = mutableListOf<CommunityContent>()
                val length = contentJsonArray.length()
                for (i in 0 until length) {
                    val item = contentJsonArray.optJSONObject(i) ?: continue
                    list.add(CommunityContent(item))
                }
                result.items = list
                // The page counts as finished only when isEnd is exactly 1; a missing key reads as
                // 0, so the page is treated as unfinished.
                result.finished = data.optInt("isEnd") == 1
                result.total = data.optLong("nextFrom")
                result.pageIndex = data.optInt("total")
            }
        }
        return result
    }

    /**
     * Always returns a list, which is empty when the payload is not a JSONArray; entries that are
     * not objects are skipped.
     */
    private fun parseSearchHotWords(data: Any?): List<CommunitySearchHotWord> {
        val result = mutableListOf<CommunitySearchHotWord>()
        if (data is JSONArray) {
            val length = data.length()
            for (i in 0 until length) {
                val item = data.optJSONObject(i) ?: continue
                result.add(CommunitySearchHotWord(item))
            }
        }
        return result
    }

    /**
     * The user list comes from userList and the version goes into cacheTime. Without that array
     * the default PagedResult is returned.
     */
    private fun parseUserPage(data: Any?): PagedResult<CommunityUserInfo> {
        val result = PagedResult<CommunityUserInfo>()
        if (data is JSONObject) {
            val resourceListJsonArray = data.optJSONArray("userList")
            if (resourceListJsonArray != null) {
                val list = mutableListOf<CommunityUserInfo>()
                val length = resourceListJsonArray.length()
                for (i in 0 until length) {
                    val item = resourceListJsonArray.optJSONObject(i) ?: continue
                    list.add(CommunityUserInfo(item))
                }
                result.items = list
                result.cacheTime = data.optLong("version")
            }
        }
        return result
    }

    /**
     * Reads contentList the same way parseUserPage reads userList, wrapping each item for the
     * recommend feed.
     */
    private fun parseFeedPage(data: Any?): PagedResult<CommunityRecommendBean> {
        val result = PagedResult<CommunityRecommendBean>()
        if (data is JSONObject) {
            val resourceListJsonArray = data.optJSONArray("contentList")
            if (resourceListJsonArray != null) {
                val list = mutableListOf<CommunityRecommendBean>()
                val length = resourceListJsonArray.length()
                for (i in 0 until length) {
                    val item = resourceListJsonArray.optJSONObject(i) ?: continue
                    list.add(
                        CommunityRecommendBean(
                            CommunityContent(item)
                        )
                    )
                }
                result.items = list
                result.cacheTime = data.optLong("version")
            }
        }
        return result
    }

    /**
     * Unlike parseContentPage, this returns null when the payload is not an object or lacks
     * commentList. fetchCommentPage passes that null on unchanged.
     */
    private fun parseCommentPage(data: Any?): PagedResult<CommunityComment>? {
        if (data is JSONObject) {
            val commentListJsonArray = data.optJSONArray("commentList")
            if (commentListJsonArray != null) {
                val list = mutableListOf<CommunityComment>()
                val length = commentListJsonArray.length()
                for (i in 0 until length) {
                    val item = commentListJsonArray.optJSONObject(i) ?: continue
                    list.add(CommunityComment(item))
                }
                val result = PagedResult<CommunityComment>()
                result.items = list
                result.pageIndex = data.optInt("commentNum")
                result.finished = data.optInt("isEnd") == 1
                result.total = data.optLong("nextFrom")
                return result
            }
        }
        return null
    }

    /**
     * Returns null without a replyList array; non-object entries are skipped, and isEnd works as
     * in parseCommentPage.
     */
    private fun parseReplyPage(data: Any?): PagedResult<CommunityComment>? {
        if (data is JSONObject) {
            val replyList = mutableListOf<CommunityComment>()
            val replyListJsonArray = data.optJSONArray("replyList")
            if (replyListJsonArray != null) {
                val length = replyListJsonArray.length()
                for (i in 0 until length) {
                    val item = replyListJsonArray.optJSONObject(i) ?: continue
                    replyList.add(CommunityComment(item))
                }
                val result = PagedResult<CommunityComment>()
                result.items = replyList
                result.pageIndex = data.optInt("total")
                result.finished = data.optInt("isEnd") == 1
                result.total = data.optLong("nextFrom")
                return result
            }
        }
        return null
    }

    private val resourceTypes = intArrayOf(2, 3, 5, 6)
}
