/*
 * Holds one community post (its media, author, likes, repost source, recommendation data and hot
 * comments) and moves it between three forms. The JSON constructor maps a server object field by
 * field, with private helpers turning nested arrays into lists. The long constructor sets
 * everything directly. writeToParcel and the private Parcel constructor walk the fields in the
 * same fixed order, guarding nested objects and lists with presence markers, and CREATOR routes
 * Android's unparceling into that constructor. equals, hashCode and toString cover every property,
 * so two posts are equal only when all fields, nested lists included, match.
 */
package com.belsaren.quanodor.free.community.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every property is mutable and starts at null, zero or false, so the no-argument constructor
 * yields an empty post that callers or the other constructors fill in.
 */
class CommunityContent() : Parcelable {
    // 资源id
    var resourceId: String? = null
    // 资源业务id
    var bizId: String? = null

    // 资源类型
    var dataType: Int = 0

    // 图片合集
    var imageList: List<CommunityImage>? = null

    // 视频播放地址
    var videoUrl: String? = null

    // 视频播放次数
    var videoPlayCount: Int = 0

    // 模板zip地址
    var momentZipUrl: String? = null

    // 模板md5
    var zipFileMd5: String? = null

    // 发布内容
    var publishContent: String? = null

    // 允许二创
    var canRemake: Boolean = false

    // 发布时间
    var publishTime: Long = 0

    // 创建位置信息
    var location: CommunityLocation? = null

    // 是否点赞
    var liked: Boolean = false

    // 点赞数
    var likedNum: Int = 0

    // 点赞用户数据
    var likedUserList: List<CommunityUserInfo>? = null

    // 群归属of 频道
    var belongChannel: List<CommunityChannel>? = null

    // 作者信息
    var publishUser: CommunityUserInfo? = null

    // 是否转载
    var isTransfer: Boolean = false

    // 转载原资源id
    var originResourceId: String? = null
    // 原作者信息
    var originAuthor: CommunityUserInfo? = null

    // 原内容描述
    var originDesc: String? = null

    // 转载原资源状态
    var originResourceState: Int = 0

    // 分享地址
    var shareUrl: String? = null

    // 推荐id
    var recommendId: String? = null

    // 推荐策略
    var recommendStrategy: String? = null

    // 推荐列表
    var recommendContentList: List<CommunityContent>? = null

    // 评论总数
    var commentNum: Int = 0
    // 热门评论列表
    var commentList: List<CommunityComment>? = null

    /**
     * Copies each argument onto the property of the same name, storing list and object references
     * as given. Every parameter has a default, so callers can name only the fields they need.
     */
    constructor(
        resourceId: String? = null,
        bizId: String? = null,
        dataType: Int = 0,
        imageList: List<CommunityImage>? = null,
        videoUrl: String? = null,
        videoPlayCount: Int = 0,
        momentZipUrl: String? = null,
        zipFileMd5: String? = null,
        publishContent: String? = null,
        canRemake: Boolean = false,
        publishTime: Long = 0L,
        location: CommunityLocation? = null,
        liked: Boolean = false,
        likedNum: Int = 0,
        likedUserList: List<CommunityUserInfo>? = null,
        belongChannel: List<CommunityChannel>? = null,
        publishUser: CommunityUserInfo? = null,
        isTransfer: Boolean = false,
        originResourceId: String? = null,
        originAuthor: CommunityUserInfo? = null,
        originDesc: String? = null,
        originResourceState: Int = 0,
        shareUrl: String? = null,
        recommendId: String? = null,
        recommendStrategy: String? = null,
        recommendContentList: List<CommunityContent>? = null,
        commentNum: Int = 0,
        commentList: List<CommunityComment>? = null
    ) : this() {
        this.resourceId = resourceId
        this.bizId = bizId
        this.dataType = dataType
        this.imageList = imageList
        this.videoUrl = videoUrl
        this.videoPlayCount = videoPlayCount
        this.momentZipUrl = momentZipUrl
        this.zipFileMd5 = zipFileMd5
        this.publishContent = publishContent
        this.canRemake = canRemake
        this.publishTime = publishTime
        this.location = location
        this.liked = liked
        this.likedNum = likedNum
        this.likedUserList = likedUserList
        this.belongChannel = belongChannel
        this.publishUser = publishUser
        this.isTransfer = isTransfer
        this.originResourceId = originResourceId
        this.originAuthor = originAuthor
        this.originDesc = originDesc
        this.originResourceState = originResourceState
        this.shareUrl = shareUrl
        this.recommendId = recommendId
        this.recommendStrategy = recommendStrategy
        this.recommendContentList = recommendContentList
        this.commentNum = commentNum
        this.commentList = commentList
    }

    /**
     * Maps a server object onto the properties, and a null argument leaves every field at its
     * default. org.json's opt getters give 0 for a missing number and an empty string rather than
     * null for a missing string. belongChannel and recommendContentList are not read here and stay
     * null.
     */
    constructor(json: JSONObject?) : this() {
        json?.run {
            // The author comes from the nested aut object and stays null when that key is missing
            // or does not hold an object.
            optJSONObject("aut")?.let {
                publishUser = CommunityUserInfo(it)
            }
            resourceId = optString("resourceId")
            bizId = optString("bizId")
            dataType = optInt("contentType")
            imageList = parseImages(this)
            videoUrl = optString("tv")
            videoPlayCount = optInt("vCount")
            momentZipUrl = optString("zipUrl")
            zipFileMd5 = optString("fileMd5")
            publishContent = optString("description")
            // Flags here are true only for the exact value 1, so a missing key (read as 0) and a
            // value of 2 both give false.
            canRemake = optInt("allowReusable") == 1
            publishTime = optLong("createTime")
            // Location is built from this whole top-level object, not from a nested one, so it is
            // non-null whenever a non-null object was parsed.
            location = CommunityLocation(this)
            liked = optInt("isLike") == 1
            likedNum = optInt("likes")
            likedUserList = parseLikeUsers(this)
            isTransfer = optInt("isTransfer") == 1
            originResourceId = optString("sourceResourceId")
            optJSONObject("sourceAut")?.let {
                originAuthor = CommunityUserInfo(it)
            }
            originDesc = optString("sourceDescription")
            originResourceState = optInt("sourceState")
            shareUrl = optString("shareUrl")
            recommendId = optString("recId")
            recommendStrategy = optString("strategy")
            commentNum = optInt("commentNum")
            // resourceId was assigned above, so each parsed comment is tagged with it; moving this
            // block before that assignment would tag comments with null. commentList stays null
            // when the key is absent.
            optJSONArray("commentList")?.let {
                commentList = parseComments(it, resourceId)
            }
        }
    }

    /**
     * True only when dataType, read from contentType, equals 5; any other value, including the
     * default 0, gives false.
     */
    fun isVideo() = dataType == 5

    /**
     * Returns null when atlas is absent or not an array, and an empty list when the array is
     * empty, so callers can tell the two apart. Every slot is passed to the CommunityImage
     * constructor, including slots for which optJSONObject returns null.
     */
    private fun parseImages(json: JSONObject?): List<CommunityImage>? {
        var ret: MutableList<CommunityImage>? = null
        json?.optJSONArray("atlas")?.run {
            ret = ArrayList()
            for (index in 0 until length()) {
                (ret as ArrayList<CommunityImage>).add(CommunityImage(optJSONObject(index)))
            }
        }
        return ret
    }

    /**
     * Works like parseImages for likeUsers: null when the key is absent, otherwise one entry per
     * array slot, in array order.
     */
    private fun parseLikeUsers(json: JSONObject?): List<CommunityUserInfo>? {
        var ret: MutableList<CommunityUserInfo>? = null
        json?.optJSONArray("likeUsers")?.run {
            ret = ArrayList()
            for (index in 0 until length()) {
                (ret as ArrayList<CommunityUserInfo>).add(CommunityUserInfo(optJSONObject(index)))
            }
        }
        return ret
    }

    /**
     * Unlike the other helpers, this always returns a list and skips slots that are not objects,
     * so an array of three with a string in the middle yields two comments. Each comment's
     * belongResourceId is set to the given id.
     */
    private fun parseComments(array: JSONArray, resourceId: String?): List<CommunityComment>? {
        val list = ArrayList<CommunityComment>()
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.run {
                list.add(CommunityComment(this).apply {
                    this.belongResourceId = resourceId
                })
            }
        }
        return list
    }

    /**
     * Compares all 28 properties. Lists are equal when they hold elements that are equal by their
     * own equals, in the same order, so posts in recommendContentList are compared recursively
     * through this method.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunityContent) return false

        if (resourceId != other.resourceId) return false
        if (bizId != other.bizId) return false
        if (dataType != other.dataType) return false
        if (imageList != other.imageList) return false
        if (videoUrl != other.videoUrl) return false
        if (videoPlayCount != other.videoPlayCount) return false
        if (momentZipUrl != other.momentZipUrl) return false
        if (zipFileMd5 != other.zipFileMd5) return false
        if (publishContent != other.publishContent) return false
        if (canRemake != other.canRemake) return false
        if (publishTime != other.publishTime) return false
        if (location != other.location) return false
        if (liked != other.liked) return false
        if (likedNum != other.likedNum) return false
        if (likedUserList != other.likedUserList) return false
        if (belongChannel != other.belongChannel) return false
        if (publishUser != other.publishUser) return false
        if (isTransfer != other.isTransfer) return false
        if (originResourceId != other.originResourceId) return false
        if (originAuthor != other.originAuthor) return false
        if (originDesc != other.originDesc) return false
        if (originResourceState != other.originResourceState) return false
        if (shareUrl != other.shareUrl) return false
        if (recommendId != other.recommendId) return false
        if (recommendStrategy != other.recommendStrategy) return false
        if (recommendContentList != other.recommendContentList) return false
        if (commentNum != other.commentNum) return false
        if (commentList != other.commentList) return false

        return true
    }

    /**
     * Combines the same 28 properties that equals checks, multiplying by 31 at each step, so equal
     * posts hash alike. Trace: with resourceId and bizId null and dataType 5, result goes 0, then
     * 31*0+0 = 0, then 31*0+5 = 5. Every property is mutable, so changing one after the post is
     * used as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = resourceId?.hashCode() ?: 0
        result = 31 * result + (bizId?.hashCode() ?: 0)
        result = 31 * result + dataType
        result = 31 * result + (imageList?.hashCode() ?: 0)
        result = 31 * result + (videoUrl?.hashCode() ?: 0)
        result = 31 * result + videoPlayCount
        result = 31 * result + (momentZipUrl?.hashCode() ?: 0)
        result = 31 * result + (zipFileMd5?.hashCode() ?: 0)
        result = 31 * result + (publishContent?.hashCode() ?: 0)
        result = 31 * result + (if (canRemake) 1 else 0)
        result = 31 * result + publishTime.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (if (liked) 1 else 0)
        result = 31 * result + likedNum
        result = 31 * result + (likedUserList?.hashCode() ?: 0)
        result = 31 * result + (belongChannel?.hashCode() ?: 0)
        result = 31 * result + (publishUser?.hashCode() ?: 0)
        result = 31 * result + (if (isTransfer) 1 else 0)
        result = 31 * result + (originResourceId?.hashCode() ?: 0)
        result = 31 * result + (originAuthor?.hashCode() ?: 0)
        result = 31 * result + (originDesc?.hashCode() ?: 0)
        result = 31 * result + originResourceState
        result = 31 * result + (shareUrl?.hashCode() ?: 0)
        result = 31 * result + (recommendId?.hashCode() ?: 0)
        result = 31 * result + (recommendStrategy?.hashCode() ?: 0)
        result = 31 * result + (recommendContentList?.hashCode() ?: 0)
        result = 31 * result + commentNum
        result = 31 * result + (commentList?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property, and nested lists print through their elements' toString, so a
     * recommendation list expands each nested post in full.
     */
    override fun toString(): String {
        return "CommunityContent(resourceId=$resourceId, bizId=$bizId, dataType=$dataType, imageList=$imageList, videoUrl=$videoUrl, videoPlayCount=$videoPlayCount, momentZipUrl=$momentZipUrl, zipFileMd5=$zipFileMd5, publishContent=$publishContent, canRemake=$canRemake, publishTime=$publishTime, location=$location, liked=$liked, likedNum=$likedNum, likedUserList=$likedUserList, belongChannel=$belongChannel, publishUser=$publishUser, isTransfer=$isTransfer, originResourceId=$originResourceId, originAuthor=$originAuthor, originDesc=$originDesc, originResourceState=$originResourceState, shareUrl=$shareUrl, recommendId=$recommendId, recommendStrategy=$recommendStrategy, recommendContentList=$recommendContentList, commentNum=$commentNum, commentList=$commentList)"
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in a fixed order that the private Parcel constructor reads back one for
     * one; adding, removing or reordering a write without the matching read shifts every later
     * value. writeString keeps null strings as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
        parcel.writeString(bizId)
        parcel.writeInt(dataType)
        // A nullable list is written as the marker 1, then its size, then each element, or as a
        // single 0 when it is null. Two images give 1, 2, image, image, while an empty list gives
        // 1, 0 and reads back as an empty list, not null. The elvis branch runs only for a null
        // list, because run returns the non-null Unit from forEach.
        imageList?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        parcel.writeString(videoUrl)
        parcel.writeInt(videoPlayCount)
        parcel.writeString(momentZipUrl)
        parcel.writeString(zipFileMd5)
        parcel.writeString(publishContent)
        parcel.writeInt(if(canRemake) 1 else 0)
        parcel.writeLong(publishTime)
        // Nullable objects use the same marker without a size: either 1 followed by the object's
        // own fields, or just 0.
        location?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if(liked) 1 else 0)
        parcel.writeInt(likedNum)
        likedUserList?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        belongChannel?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        publishUser?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (isTransfer) 1 else 0)
        parcel.writeString(originResourceId)
        originAuthor?.run {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(originDesc)
        parcel.writeInt(originResourceState)
        parcel.writeString(shareUrl)
        parcel.writeString(recommendId)
        parcel.writeString(recommendStrategy)
        // Each recommended post writes its own full layout here, including its own
        // recommendContentList, so writing recurses as deep as the lists nest.
        recommendContentList?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        parcel.writeInt(commentNum)
        commentList?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
    }

    /**
     * Reads in exactly the order writeToParcel writes. It is private, so unparceling goes through
     * CREATOR, and a 0 marker leaves the matching property at its default null.
     */
    private constructor(parcel: Parcel) : this() {
        resourceId = parcel.readString()
        bizId = parcel.readString()
        dataType = parcel.readInt()
        // The size is read only after a non-zero marker, mirroring how a null list writes just the
        // 0.
        val hasImageList = parcel.readInt() != 0
        if (hasImageList) {
            val size = parcel.readInt()
            imageList = ArrayList<CommunityImage>().apply {
                repeat(size) {
                    add(CommunityImage.CREATOR.createFromParcel(parcel))
                }
            }
        }
        videoUrl = parcel.readString()
        videoPlayCount = parcel.readInt()
        momentZipUrl = parcel.readString()
        zipFileMd5 = parcel.readString()
        publishContent = parcel.readString()
        canRemake = parcel.readInt() != 0
        publishTime = parcel.readLong()
        val hasLocation = parcel.readInt() != 0
        if (hasLocation) {
            location = CommunityLocation.CREATOR.createFromParcel(parcel)
        }
        liked = parcel.readInt() != 0
        likedNum = parcel.readInt()
        val hasLikeUserList = parcel.readInt() != 0
        if (hasLikeUserList) {
            val size = parcel.readInt()
            likedUserList = ArrayList<CommunityUserInfo>().apply {
                repeat(size) {
                    add(CommunityUserInfo.CREATOR.createFromParcel(parcel))
                }
            }
        }
        val hasChannelList = parcel.readInt() != 0
        if (hasChannelList) {
            val size = parcel.readInt()
            belongChannel = ArrayList<CommunityChannel>().apply {
                repeat(size) {
                    add(CommunityChannel.CREATOR.createFromParcel(parcel))
                }
            }
        }
        val hasPublishUser = parcel.readInt() != 0
        if (hasPublishUser) {
            publishUser = CommunityUserInfo.CREATOR.createFromParcel(parcel)
        }
        isTransfer = parcel.readInt() != 0
        originResourceId = parcel.readString()
        val hasOriginAuth = parcel.readInt() != 0
        if (hasOriginAuth) {
            originAuthor = CommunityUserInfo.CREATOR.createFromParcel(parcel)
        }
        originDesc = parcel.readString()
        originResourceState = parcel.readInt()
        shareUrl = parcel.readString()
        recommendId = parcel.readString()
        recommendStrategy = parcel.readString()
        val hasRecommendList = parcel.readInt() != 0
        if (hasRecommendList) {
            val size = parcel.readInt()
            recommendContentList = ArrayList<CommunityContent>().apply {
                repeat(size) {
                    // Recurses through this class's own CREATOR for each nested post.
                    add(CREATOR.createFromParcel(parcel))
                }
            }
        }
        commentNum = parcel.readInt()
        val hasCommentList = parcel.readInt() != 0
        if (hasCommentList) {
            val size = parcel.readInt()
            commentList = ArrayList<CommunityComment>().apply {
                repeat(size) {
                    add(CommunityComment.CREATOR.createFromParcel(parcel))
                }
            }
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
     * Android looks for a Parcelable's creator.
     */
    companion object CREATOR : Parcelable.Creator<CommunityContent> {
        override fun createFromParcel(parcel: Parcel): CommunityContent {
            return CommunityContent(parcel)
        }

        /**
         * Returns an array of the requested size, filled with nulls.
         */
        override fun newArray(size: Int): Array<CommunityContent?> {
            return arrayOfNulls(size)
        }
    }
}
