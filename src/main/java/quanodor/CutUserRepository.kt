/*
 * Wraps the user-related "cut/v1" endpoints: each public method posts JSON through
 * UploadClient.postJson, filling the request in a lambda and handing the response to a private
 * parser. parseUserPage and parseTopList turn the JSON into PagedResult or RankData, and both
 * build each entry with parseUserInfo. A responseParser of `{ it }` means the caller gets nothing
 * back and only a thrown UploadException signals failure. One shared instance comes from
 * getOrCreate.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.RankData
import com.belsaren.quanodor.free.square.bean.RankInfo
import com.fennomex.camera.account.UserInfo
import org.json.JSONObject

class CutUserRepository {

    /** [type] selects the list: 1 fans, 2 follows, 3 users of the favor list. */
    @Throws(UploadException::class)
    fun fetchUserList(
        type: Int,
        startFrom: Long = 0L,
        count: Int = 20,
        userId: String,
        artifactId: Long = -1,
        materialId: Long = -1,
        deadLine: Long
    ): PagedResult<UserInfo> {
        // Any type other than 2 or 3 falls back to the fans path, so an unknown type quietly
        // returns fans.
        val pathSegment =
            when (type) {
                1 -> "cut/v1/user/fans"
                2 -> "cut/v1/user/follows"
                3 -> "cut/v1/favor/user_list"
                else -> "cut/v1/user/fans"
            }
        return UploadClient.postJson(
            url = ApiUrls.buildApiUrl(pathSegment),
            requestDataFill = { json ->
                json.put("supaNo", userId)
                json.put("startFrom", startFrom)
                json.put("count", count)
                if (deadLine > 0) {
                    // deadLine is sent only for fans and follows, and only when positive, so the
                    // default first request leaves it out.
                    if (type == 1 || type == 2) {
                        json.put("deadLine", deadLine)
                    }
                }
                if (type == 3 && artifactId != -1L) {
                    // For the favor list artifactId wins over materialId: type=3, artifactId=5,
                    // materialId=9 sends only artifactId=5, and neither is sent when both stay -1.
                    json.put("artifactId", artifactId)
                } else if (type == 3 && materialId != -1L) {
                    json.put("materialId", materialId)
                }
            },
            responseParser = { parseUserPage(it) }
        )
    }

    @Throws(UploadException::class)
    fun fetchTopUserList(): RankData<UserInfo> {
        // The request is fixed at one page of up to 100 entries, so callers cannot page through
        // this ranking.
        return UploadClient.postJson(
            url = ApiUrls.buildApiUrl("cut/v1/top/user_list"),
            requestDataFill = { json ->
                json.put("pageNum", 0)
                json.put("pageSize", 100)
                json.put("cycleType", 2)
            },
            responseParser = { parseTopList(it) }
        )
    }

    @Throws(UploadException::class)
    fun followUser(userId: String) {
        val url = ApiUrls.buildApiUrl("cut/v1/follow")
        // Tries up to three times, rethrowing the last failure.
        var maxRetry = 3
        while (maxRetry > 0) {
            // Only UploadException is caught, so any other exception ends the loop at once, and a
            // retry follows straight after a failure with no delay.
            try {
                UploadClient.postJson(
                    url = url,
                    requestDataFill = { json -> json.put("supaNo", userId) },
                    responseParser = { it }
                )
                // Success returns at once; the loop ends by returning or rethrowing and never by
                // running out of tries.
                return
            } catch (e: UploadException) {
                maxRetry--
                if (maxRetry <= 0) {
                    throw e
                }
            }
        }
    }

    @Throws(UploadException::class)
    fun unfollowUser(userId: String) {
        val url = ApiUrls.buildApiUrl("cut/v1/unfollow")
        // Tries up to three times, rethrowing the last failure.
        var maxRetry = 3
        while (maxRetry > 0) {
            try {
                UploadClient.postJson(
                    url = url,
                    requestDataFill = { json -> json.put("supaNo", userId) },
                    responseParser = { it }
                )
                // Same retry rules as followUser: no delay between tries, and only UploadException
                // triggers another.
                return
            } catch (e: UploadException) {
                maxRetry--
                if (maxRetry <= 0) {
                    throw e
                }
            }
        }
    }

    @Throws(UploadException::class)
    fun reportUser(userId: String, reportType: Int, description: String) {
        UploadClient.postJson(
            url = ApiUrls.buildApiUrl("cut/v1/user/report"),
            requestDataFill = { json ->
                json.put("reportSupaNo", userId)
                json.put("reportType", reportType)
                json.put("reportDesc", description)
            },
            responseParser = { it }
        )
    }

    /**
     * A response that is not a JSONObject gives a PagedResult with its default fields and no
     * items.
     */
    private fun parseUserPage(response: Any): PagedResult<UserInfo> {
        val pagedResult = PagedResult<UserInfo>()
        if (response is JSONObject) {
            val users = response.optJSONArray("userInfos")
            val userList = ArrayList<UserInfo>()
            for (i in 0 until (users?.length() ?: 0)) {
                // The `!!` cannot fail, because a missing array gives a length of 0 and the loop
                // body never runs.
                userList.add(users!!.getJSONObject(i).let { json ->
                    parseUserInfo(json)
                })
            }
            pagedResult.items = userList
            pagedResult.pageIndex = response.optInt("total")
            // Unlike the opt reads around it, getLong throws a JSONException when "nextFrom" is
            // missing or not numeric, so it fails the whole parse.
            pagedResult.total = response.getLong("nextFrom")
            pagedResult.finished = response.optInt("isEnd") == 1
            // -1 is stored when the response carries no "deadLine".
            pagedResult.lastId = response.optLong("deadLine", -1)
        }
        return pagedResult
    }

    private fun parseTopList(response: Any): RankData<UserInfo> {
        val result = RankData<UserInfo>()
        if (response is JSONObject) {
            // A missing "topDetail" fails the call with UploadException, while a missing "topList"
            // below is tolerated.
            val topDetail =
                response.optJSONArray("topDetail")
                    ?: throw UploadException("return data loss topDetail or topDetail is null")
            val list = ArrayList<UserInfo>()
            for (i in 0 until topDetail.length()) {
                list.add(parseUserInfo(topDetail.getJSONObject(i)))
            }
            // With an empty object every RankInfo field takes its opt default: "" for strings and
            // 0 for numbers.
            val topList = response.optJSONObject("topList") ?: JSONObject()
            result.items = list
            result.rankInfo =
                RankInfo(
                    topList.optString("topListId"),
                    topList.optInt("topListType"),
                    topList.optLong("startTime"),
                    topList.optLong("endTime"),
                    topList.optLong("updateTime"),
                    topList.optInt("cycleType")
                )
        }
        return result
    }

    /**
     * Missing fields become "" or 0, and hasIdentify is true only when "isCert" is exactly 1.
     */
    private fun parseUserInfo(json: JSONObject): UserInfo =
        UserInfo(
            userSupa = json.optString("supaNo"),
            userName = json.optString("userName"),
            avatarUrl = json.optString("userIcon"),
            hasIdentify = json.optInt("isCert") == 1,
            followState = json.optInt("followStatus")
        )

    companion object {
        @Volatile
        private var instance: CutUserRepository? = null

        // The instance is read once without locking, then checked again inside the lock, so two
        // threads racing on first use still create only one repository; @Volatile lets the
        // unlocked read see a fully built object.
        fun getOrCreate(): CutUserRepository =
            instance
                ?: synchronized(this) {
                    instance ?: CutUserRepository().also { instance = it }
                }
    }
}
