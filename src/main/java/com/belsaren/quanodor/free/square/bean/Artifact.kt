package com.belsaren.quanodor.free.square.bean

import com.belsaren.quanodor.ugc.bean.SquareCallback
import com.belsaren.quanodor.ugc.bean.User
import java.io.Serializable
import org.json.JSONObject

/**
 * A work posted to the square, as a mission's JSON or the save page's feed ("dt" 2) lists it: its
 * id, whether others may reuse it (isReusable 1, with the data to reuse) and, among a mission's
 * winners, its rank. The feed's card reads cover, title, author and likes under the same keys as
 * the feed's material record. As a SquareCallback it takes like changes: setSuccess sets liked,
 * setErrCode shifts likeCount, setError and setMessage add or remove a user in likeUsers.
 */
class Artifact(json: JSONObject, val isWinner: Boolean) : SquareCallback, Serializable {
    /** An artifact known by its id only (the report screen's). */
    constructor() : this(JSONObject(), false)

    var id: Long = json.optLong("id")
    @get:JvmName("getIsReusable")
    val isReusable: Int = json.optInt("isReusable")
    val reuseData: String = json.optString("reuseData")
    val winRank: Int = json.optInt("winRank")
    /** The feed page's "session_id", set by FeedPageLoader for the impression logs. */
    var sessionId: Long = 0L
    private val coverUrl: String = json.optString("ba")
    private val imageUrl: String = json.optString("url")
    /** The artifact's record as the mission lists it, handed on when a mission page opens it. */
    val winArtsJson: String = json.toString()
    private val title: String = json.optString("ti")
    private val description: String = json.optString("de")
    private val strategy: String = json.optString("strategy")
    private val recId: String = json.optString("recId")
    @JvmField
    var liked: Boolean = json.optInt("il") == 1
    private var likeCount: Long = json.optLong("ln")
    /** Who liked it (their account numbers), newest first. */
    var likeUsers: MutableList<String> = ArrayList()
    /** The page of the square's list it came with (SquareAdapter: 1 the first page). */
    var index: Int = 0
    /** The author's record, read again after the artifact has been serialized. */
    private val authorJson: String? = json.optJSONObject("aut")?.toString()
    @Transient
    private var author: User? = null

    fun getCoverUrl() = coverUrl

    /** The posted picture ("url", as the square's moment upload answers it); the cover is shown first. */
    fun getImageUrl(): String = imageUrl

    fun getTitle() = title

    fun getDescription() = description

    fun getAuthor(): User? {
        if (author == null && authorJson != null) author = User(JSONObject(authorJson))
        return author
    }

    fun getLikeCount() = likeCount

    fun setLikeCount(count: Long) {
        likeCount = count
    }

    /** The feed's logs: the page session, the post, its kind (1 a reusable template), strategy and recommendation. */
    fun getTabId() = sessionId

    fun getArtifactId() = id

    /** The same id under the property name the mission page reads. */
    @get:JvmName("artifactIdValue")
    var artifactId: Long
        get() = id
        set(value) {
            id = value
        }

    /** The mission the artifact was posted to, when known. */
    @Transient
    var mission: Mission? = null

    /** The detail page's row kind: 0 the post, 1 its source, 2 a related post. */
    var flowType: Int = 0

    fun getPostType() = isReusable

    fun getLogTag() = strategy

    fun getLogExtra() = recId

    override fun getTimestamp() = id

    override fun setSuccess(isSuccess: Boolean) {
        liked = isSuccess
    }

    override fun setErrCode(errCode: Int) {
        likeCount += errCode
    }

    override fun setError(errCode: Int, errMsg: String?) {
        if (errMsg != null && !likeUsers.contains(errMsg)) likeUsers.add(errCode, errMsg)
    }

    override fun setMessage(msg: String?) {
        if (msg != null) likeUsers.remove(msg)
    }

    companion object {
        /** A winning artifact (a mission's "win_arts" entry). */
        fun fromJson(json: JSONObject): Artifact = Artifact(json, true)
    }
}
