/*
 * Models a community comment and its reply thread. It can be built from a server JSON object,
 * compared and hashed by all of its fields, and sent through an Android Parcel. The JSON
 * constructor fills the fields and turns "replyList" into child comments through parseReplyList,
 * which tags each child with the parent's id. writeToParcel and CREATOR.createFromParcel share one
 * field order and recurse into replies, so the two must change together.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * firstCommentId and belongResourceId are never read from JSON; only parseReplyList and the parcel
 * creator set them.
 */
class CommunityComment(var id: String? = null,
                       private var auditStatus: Int = 0,
                       // 评论时间
                       var commentTime: Long = 0L,
                       // 回复时间
                       var replyTime: Long = 0L,
                       // 评论内容
                       var content: String? = null,
                       var toUserInfo: CommunityUserInfo? = null,
                       // 评论数
                       var replyCount: Int = 0,
                       private var reportStatus: Int = 0,
                       // 状态
                       var status: Int = 0,
                       var startUserInfo: CommunityUserInfo? = null,
                       var replyList: List<CommunityComment>? = null,
                       // 首条评论id
                       var firstCommentId: String? = null,
                       // 关联的资源ID
                       var belongResourceId: String? = null) : Parcelable {

    /**
     * A null json leaves every field at its default. The org.json opt getters return "" or 0 for
     * missing keys, so id and content become "" rather than null when absent.
     */
    constructor(json: JSONObject?) : this() {
        if (json != null) {
            id = json.optString("id")
            auditStatus = json.optInt("auditStatus")
            commentTime = json.optLong("commentTime")
            replyTime = json.optLong("replyTime")
            content = json.optString("content")
            // "originUser" becomes toUserInfo and "user" becomes startUserInfo; each stays null
            // when its key holds no object.
            var userJson = json.optJSONObject("originUser")
            if (userJson != null) {
                toUserInfo = CommunityUserInfo(userJson)
            }
            replyCount = json.optInt("replyCount")
            reportStatus = json.optInt("reportStatus")
            status = json.optInt("status")
            userJson = json.optJSONObject("user")
            if (userJson != null) {
                startUserInfo = CommunityUserInfo(userJson)
            }
            // Each reply is built by this same constructor, so it parses its own nested
            // "replyList" using its own id. For example, top comment A with reply B, which in turn
            // holds C, gives B a firstCommentId of A and C a firstCommentId of B.
            val replyList = json.optJSONArray("replyList")
            if (replyList != null) {
                this.replyList = parseReplyList(replyList, id)
            }
        }
    }

    /**
     * replyList is compared with list equality, which calls equals on each reply in order, so
     * equality checks the whole thread recursively.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunityComment) return false

        if (id != other.id) return false
        if (auditStatus != other.auditStatus) return false
        if (commentTime != other.commentTime) return false
        if (replyTime != other.replyTime) return false
        if (content != other.content) return false
        if (toUserInfo != other.toUserInfo) return false
        if (replyCount != other.replyCount) return false
        if (reportStatus != other.reportStatus) return false
        if (status != other.status) return false
        if (startUserInfo != other.startUserInfo) return false
        if (replyList != other.replyList) return false
        if (firstCommentId != other.firstCommentId) return false
        if (belongResourceId != other.belongResourceId) return false

        return true
    }

    /**
     * Mixes the same thirteen fields as equals with the multiplier 31 and uses 0 for nulls, so
     * equal comments get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + auditStatus.hashCode()
        result = 31 * result + commentTime.hashCode()
        result = 31 * result + replyTime.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (toUserInfo?.hashCode() ?: 0)
        result = 31 * result + replyCount.hashCode()
        result = 31 * result + reportStatus.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (startUserInfo?.hashCode() ?: 0)
        result = 31 * result + (replyList?.hashCode() ?: 0)
        result = 31 * result + (firstCommentId?.hashCode() ?: 0)
        result = 31 * result + (belongResourceId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommunityComment(id=$id, auditStatus=$auditStatus, commentTime=$commentTime, replyTime=$replyTime, content=$content, toUserInfo=$toUserInfo, replyCount=$replyCount, reportStatus=$reportStatus, status=$status, startUserInfo=$startUserInfo, replyList=$replyList, firstCommentId=$firstCommentId, belongResourceId=$belongResourceId)"
    }
    /**
     * Entries that are not JSON objects are skipped and the order is kept. The result is never
     * null; an empty array gives an empty list.
     */
    private fun parseReplyList(array: JSONArray, firstCommentId: String?): List<CommunityComment> {
        val list = mutableListOf<CommunityComment>()
        for (index in 0 until array.length()) {
            val commentJson = array.optJSONObject(index)
            if (commentJson != null) {
                val comment = CommunityComment(commentJson)
                comment.firstCommentId = firstCommentId
                list.add(comment)
            }
        }
        return list
    }

    /**
     * The layout is fixed: plain fields, a 1/0 presence flag before each optional user, then for
     * replies a flag, a count and each reply written recursively.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(auditStatus)
        parcel.writeLong(commentTime)
        parcel.writeLong(replyTime)
        parcel.writeString(content)
        // For example, no toUserInfo, a startUserInfo and two replies write 0, three status ints,
        // 1 and the user, then 1, 2 and each reply in turn.
        if (toUserInfo != null) {
            parcel.writeInt(1)
            toUserInfo!!.writeToParcel(parcel, 0)
        } else
            parcel.writeInt(0)
        parcel.writeInt(replyCount)
        parcel.writeInt(reportStatus)
        parcel.writeInt(status)
        if (startUserInfo != null) {
            parcel.writeInt(1)
            startUserInfo!!.writeToParcel(parcel, 0)
        } else
            parcel.writeInt(0)
        // An empty list writes 1 followed by 0, so it comes back as an empty list and not as null.
        if (replyList != null) {
            parcel.writeInt(1)
            parcel.writeInt(replyList!!.size)
            for (reply in replyList!!) {
                reply.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(firstCommentId)
        parcel.writeString(belongResourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommunityComment> {
        /**
         * Reads in exactly the order writeToParcel wrote; any nonzero flag is taken to mean the
         * value follows.
         */
        override fun createFromParcel(parcel: Parcel): CommunityComment {
            val id = parcel.readString()
            val auditStatus = parcel.readInt()
            val commentTime = parcel.readLong()
            val replyTime = parcel.readLong()
            val content = parcel.readString()
            var toUserInfo: CommunityUserInfo? = null
            if (parcel.readInt() != 0)
                // Relies on CommunityUserInfo's creator reading exactly what its writeToParcel
                // wrote, or every later field would be read out of place.
                toUserInfo = CommunityUserInfo.CREATOR.createFromParcel(parcel)
            val replyCount = parcel.readInt()
            val reportStatus = parcel.readInt()
            val status = parcel.readInt()
            var startUserInfo: CommunityUserInfo? = null
            if (parcel.readInt() != 0)
                startUserInfo = CommunityUserInfo.CREATOR.createFromParcel(parcel)
            var replyList: MutableList<CommunityComment>? = null
            if (parcel.readInt() != 0) {
                val length = parcel.readInt()
                replyList = mutableListOf()
                for (i in 0 until length) {
                    // Recursive call: each reply reads its own flags and its own nested replies
                    // before the next one starts.
                    replyList.add(createFromParcel(parcel))
                }
            }
            val firstCommentId = parcel.readString()
            val belongResourceId = parcel.readString()
            // Unlike the JSON path, this restores firstCommentId and belongResourceId from the
            // parcel.
            return CommunityComment(id, auditStatus, commentTime, replyTime, content, toUserInfo, replyCount, reportStatus, status, startUserInfo, replyList, firstCommentId, belongResourceId)
        }

        override fun newArray(size: Int): Array<CommunityComment?> {
            return arrayOfNulls(size)
        }
    }
}
