/*
 * Holds a community user's profile fields and top works, built from a JSON object or restored from
 * a Parcel. The JSON constructor also turns a recommendContentList array into CommunityContent
 * items, each carrying a single image. writeToParcel and UserInfoCreator must keep the exact same
 * field order, including a presence flag and a count for the top-works list. followState and
 * recommendStrategy can change after construction, and both feed equals and hashCode.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable
import com.fennomex.camera.account.AccountManager2
import org.json.JSONObject

/**
 * userId is non-null and defaults to an empty string; followState starts at 2 unless JSON or a
 * parcel supplies another value.
 */
class CommunityUserInfo(private var userId: String = "",
                        private var userAvatarUrl: String? = null,
                        private var userName: String? = null,
                        private var userType: Int = 0,
                        private var userSex: Int = 0,
                        private var followState: Int = 2,
                        private var followersNum: Int = 0,
                        private var followingNum: Int = 0,
                        private var likeNum: Int = 0,
                        private var postNum: Int = 0,
                        private var userSignature: String? = null,
                        private var isCert: Int = 0,
                        private var topContent: List<CommunityContent>? = null, // top works
                        private var recommendStrategy: String? = null
) : Parcelable {

    fun getUserId() = userId

    fun getAvatarUrl() = userAvatarUrl

    fun getUserName() = userName

    fun getUserSex() = userSex

    /**
     * Changing follow state changes hashCode, so an instance held in a hash-based set or map is no
     * longer found under its old hash after this call.
     */
    fun setFollowState(state: Int) {
        followState = state
    }

    fun getFollowState() = followState

    fun getFollowersNum() = followersNum

    fun getFollowingNum() = followingNum

    fun getPostNum() = postNum

    fun getLikeNum() = likeNum

    /** The caller's data that stays with the user on the user page (neither sent nor parcelled). */
    var extra: Any? = null

    fun getUserSignature() = userSignature

    fun getTopContent() = topContent

    fun setRecommendStrategy(strategy: String?) {
        recommendStrategy = strategy
    }

    fun getRecommendStrategy() = recommendStrategy

    /**
     * Keys missing from the JSON give empty strings for text fields and 0 for numbers, so
     * followState becomes 0 instead of keeping its default of 2 when "followStatus" is absent.
     */
    constructor(json: JSONObject?) : this() {
        json?.run {
            userId = optString("id")
            userName = optString("nm")
            userAvatarUrl = optString("hp")
            userType = optInt("ty")
            userSex = optInt("sex")
            followState = optInt("followStatus")
            followersNum = optInt("fans")
            followingNum = optInt("follows")
            likeNum = optInt("like")
            postNum = optInt("actifacts")
            userSignature = optString("desc")
            isCert = optInt("isCert")
            recommendStrategy = optString("strategy")
            // topContent stays null when the array is absent and becomes an empty list when the
            // array is present but empty; entries that are not objects are skipped.
            val recommendArray = optJSONArray("recommendContentList")
            recommendArray?.run {
                val recommends = mutableListOf<CommunityContent>()
                for (index in 0 until this.length()) {
                    val recommend = optJSONObject(index)
                    recommend?.run {
                        val content = CommunityContent()
                        content.resourceId = optString("resourceId")
                        content.dataType = optInt("contentType")
                        // The image is parsed from the same entry object, so each recommendation's
                        // image keys (tn, hd, w, h) sit beside resourceId and contentType.
                        val hdImage = CommunityImage(recommend)
                        content.imageList = listOf(hdImage)
                        recommends.add(content)
                    }
                }
                topContent = recommends
            }
        }
    }

    fun isCurrentUser() = userId == AccountManager2.getSupaNo()

    override fun describeContents() = 0

    /**
     * Compares every constructor field; extra plays no part in equality or hashing.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true

            other is CommunityUserInfo -> {
                userId == other.userId
                        && userAvatarUrl == other.userAvatarUrl
                        && userName == other.userName
                        && userType == other.userType
                        && userSex == other.userSex
                        && followState == other.followState
                        && followersNum == other.followersNum
                        && followingNum == other.followingNum
                        && likeNum == other.likeNum
                        && postNum == other.postNum
                        && userSignature == other.userSignature
                        && isCert == other.isCert
                        && topContent == other.topContent
                        && recommendStrategy == other.recommendStrategy
            }

            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (userAvatarUrl?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + userType.hashCode()
        result = 31 * result + userSex.hashCode()
        result = 31 * result + followState.hashCode()
        result = 31 * result + followersNum.hashCode()
        result = 31 * result + followingNum.hashCode()
        result = 31 * result + likeNum.hashCode()
        result = 31 * result + postNum.hashCode()
        result = 31 * result + (userSignature?.hashCode() ?: 0)
        result = 31 * result + isCert.hashCode()
        result = 31 * result + (topContent?.hashCode() ?: 0)
        result = 31 * result + (recommendStrategy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommunityUserInfo(userId=$userId, userAvatarUrl=$userAvatarUrl, userName=$userName, userType=$userType, userSex=$userSex, followState=$followState, followersNum=$followersNum, followingNum=$followingNum, likeNum=$likeNum, postNum=$postNum, userSignature=$userSignature, isCert=$isCert, topContent=$topContent, recommendStrategy=$recommendStrategy)"
    }

    override fun writeToParcel(parcel: Parcel, parcelWriteFlag: Int) {
        parcel.run {
            writeString(userId)
            writeString(userAvatarUrl)
            writeString(userName)
            writeInt(userType)
            writeInt(userSex)
            writeInt(followState)
            writeInt(followersNum)
            writeInt(followingNum)
            writeInt(likeNum)
            writeInt(postNum)
            writeString(userSignature)
            writeInt(isCert)
            // A flag of 1 followed by the count and each item, or just 0 for null, lets the reader
            // tell a null list from an empty one; an empty list writes 1 and then 0.
            if (topContent != null) {
                writeInt(1)
                writeInt(topContent!!.size)
                topContent!!.forEach { it.writeToParcel(this, 0) }
            } else {
                writeInt(0)
            }
            writeString(recommendStrategy)
        }
    }

    class UserInfoCreator : Parcelable.Creator<CommunityUserInfo> {

        override fun createFromParcel(source: Parcel): CommunityUserInfo {
            source.run {
                // Kotlin evaluates arguments left to right, so these reads follow the order of
                // writeToParcel; a null userId read back becomes an empty string.
                return CommunityUserInfo(readString() ?: "", readString(), readString(), readInt(), readInt(), readInt(), readInt(),
                    readInt(), readInt(), readInt(), readString(), readInt(),
                    if (readInt() != 0) {
                        val contents = mutableListOf<CommunityContent>()
                        // Counts down the item count written after the presence flag, reading each
                        // item with CommunityContent's CREATOR; a count of 0 yields an empty list.
                        var size = readInt()
                        while (size != 0) {
                            contents.add(CommunityContent.CREATOR.createFromParcel(this))
                            size--
                        }
                        contents
                    } else {
                        null
                    },
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<CommunityUserInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityUserInfo> = UserInfoCreator()
    }

}
