/*
 * Room DAO for PublishRecord rows in the task table, most of its queries keyed by uniqueId.
 */
package quanodor

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * 上传任务
 */
@Dao
interface UploadTaskDao {
    /**
     * Rows come back in random order on each call, so callers cannot rely on any ordering.
     */
    @Query("SELECT * FROM task ORDER BY RANDOM()")
    fun getAll(): List<PublishRecord>

    @Query("SELECT * FROM task WHERE uniqueId = :uniqueId LIMIT 1")
    fun getByUniqueId(uniqueId: String): PublishRecord?

    /**
     * The user's records whose post is not done yet (publish state other than 2).
     */
    @Query("SELECT * FROM task WHERE userId = :userId AND resourceType != 2")
    fun getByUser(userId: String): List<PublishRecord>

    /**
     * Changes only the resourceType column; nothing happens if no row has this uniqueId.
     */
    @Query("Update task set resourceType = :resourceType WHERE uniqueId = :uniqueId")
    fun updateResourceType(uniqueId: String, resourceType: Int)

    @Insert
    fun insert(record: PublishRecord)

    /**
     * Room matches the row by its primary key, and REPLACE applies if the update hits a conflict.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(record: PublishRecord)

    @Query("DELETE FROM task WHERE uniqueId = :uniqueId")
    fun deleteByUniqueId(uniqueId: String)
}
