/*
 * Insert skips a resource_id that is already stored, so a repeat keeps the first row. The lookup
 * returns null when nothing matches.
 */
package com.belsaren.quanodor.free.resource.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The unlocked resources: one row per resource id. */
@Dao
interface ResourceDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(info: ResourceLockInfo)

    @Query("SELECT * FROM resources WHERE resource_id = :resourceId LIMIT 1")
    fun findByResourceId(resourceId: String): ResourceLockInfo?
}
