/*
 * Room entity for the upload_record table, one row per upload, with an index on fileMd5 so lookups
 * by file hash stay fast.
 */
package quanodor

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 上传记录
 */
@Entity(
    tableName = "upload_record",
    indices = [Index(value = ["fileMd5"])]
)
/**
 * autoId 0 lets Room generate the key on insert, and createTime defaults to the moment the object
 * is built.
 */
data class CommunityResourceUploadRecord(
    @field:PrimaryKey(autoGenerate = true)
    val autoId: Long = 0,
    var uniqueId: String? = null,
    var fileTempPath: String? = null,
    var fileOriginPath: String? = null,
    var fileMd5: String? = null,
    var uploadResourceType : Int = 0,
    var resultJson: String? = null,
    val createTime: Long = System.currentTimeMillis(),
    val remark: String? = null
)
