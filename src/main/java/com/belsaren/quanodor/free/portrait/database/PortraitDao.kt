package com.belsaren.quanodor.free.portrait.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The pictures already scanned for faces. A picture saved again replaces its row (both picture
 * id and path are unique).
 */
@Dao
interface PortraitDao {
    @Query("SELECT * FROM portrait")
    fun getAll(): List<PortraitBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(beans: List<PortraitBean>)
}
