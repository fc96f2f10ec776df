/*
 * Room DAO that finds a recent upload_record matching a file, inserts new records and deletes them
 * by uniqueId.
 */
package quanodor

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UploadRecordDao {
    @Query(
        "SELECT * FROM upload_record " +
                "WHERE uniqueId = :uniqueId " +
                "AND uploadResourceType = :type  AND fileMd5 = :fileMd5 AND createTime >= :createTime LIMIT 1"
    )
    /**
     * The default createTime is one hour before the call (1000*60*60 ms), so only rows from the
     * last hour match; null when none does.
     */
    fun getRecord(
        uniqueId: String,
        fileMd5: String,
        type: Int,
        createTime: Long = System.currentTimeMillis() - (1000 * 60 * 60)
    ): CommunityResourceUploadRecord?

    @Insert
    fun insertRecord(uploadRecord: CommunityResourceUploadRecord)

    /**
     * Removes every row with this uniqueId, whatever its type or MD5.
     */
    @Query("DELETE FROM upload_record WHERE uniqueId = :uniqueId")
    fun deleteRecord(uniqueId: String)
}
