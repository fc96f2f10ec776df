/*
 * Holds one post being published, with its media paths, its text and its publish settings.
 * Equality and hashing cover all 18 properties. remark defaults to the creation time in
 * milliseconds, so two records built from the same arguments in different milliseconds are not
 * equal unless remark is passed in.
 */
package quanodor

class PublishRecord(
        val uniqueId: String,
        var type: Int = 0,
        var tempImageList: String? = null,
        var imageList: String? = null,
        var noWatermarkImagePath: String? = null,
        var tempZipPath: String? = null,
        var zipPath: String? = null,
        var tempVideoPath: String? = null,
        var videoPath: String? = null,
        var content: String? = null,
        var templateId: String? = null,
        var resourceId: String? = null,
        var location: String? = null,
        var permission: Int = 0,
        var canRemake: Int = 0,
        var publishState: Int = 0,
        var userId: String? = null,
        val remark: String? = System.currentTimeMillis().toString()
) {
    /**
     * Identity is checked first. After that, every property must match, including all the mutable
     * ones and remark.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublishRecord) return false
        return this.uniqueId == other.uniqueId
                && this.type == other.type && this.tempImageList == other.tempImageList
                && this.imageList == other.imageList && this.noWatermarkImagePath == other.noWatermarkImagePath
                && this.tempZipPath == other.tempZipPath && this.zipPath == other.zipPath
                && this.tempVideoPath == other.tempVideoPath && this.videoPath == other.videoPath
                && this.content == other.content && this.templateId == other.templateId
                && this.resourceId == other.resourceId && this.location == other.location
                && this.permission == other.permission && this.canRemake == other.canRemake
                && this.publishState == other.publishState && this.userId == other.userId
                && this.remark == other.remark
    }

    /**
     * Each step multiplies the running value by 31 and adds the next property's hash. A null
     * property adds 0, because Kotlin's hashCode on a nullable value returns 0 for null. Since
     * most properties are var, changing any of them changes the hash. A record stored as a key in
     * a hash-based collection must not be changed while it is stored.
     */
    override fun hashCode(): Int {
        var result = uniqueId.hashCode()
        result = 31 * result+type.hashCode()
        result = 31 * result+tempImageList.hashCode()
        result = 31 * result+imageList.hashCode()
        result = 31 * result+noWatermarkImagePath.hashCode()
        result = 31 * result+tempZipPath.hashCode()
        result = 31 * result+zipPath.hashCode()
        result = 31 * result+tempVideoPath.hashCode()
        result = 31 * result+videoPath.hashCode()
        result = 31 * result+content.hashCode()
        result = 31 * result+templateId.hashCode()
        result = 31 * result+resourceId.hashCode()
        result = 31 * result+location.hashCode()
        result = 31 * result+permission.hashCode()
        result = 31 * result+canRemake.hashCode()
        result = 31 * result+publishState.hashCode()
        result = 31 * result+userId.hashCode()
        result = 31 * result+remark.hashCode()
        return result
    }

    override fun toString(): String {
        return "CommunityPublishRecord(uniqueId=$uniqueId, type=$type, " +
                "tempImageList=$tempImageList, imageList=$imageList, noWatermarkImagePath=$noWatermarkImagePath, " +
                "tempZipPath=$tempZipPath, zipPath=$zipPath, tempVideoPath=$tempVideoPath, videoPath=$videoPath, " +
                "content=$content, templateId=$templateId, resourceId=$resourceId, location=$location, " +
                "permission=$permission, canRemake=$canRemake, publishState=$publishState, userId=$userId, " +
                "remark=$remark)"
    }
}
