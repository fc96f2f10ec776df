package com.belsaren.quanodor.free.resource.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "resources", indices = arrayOf(Index(value = ["resource_id"], unique = true)))
data class ResourceLockInfo(
    @PrimaryKey(autoGenerate = true) val id: Long,
    @ColumnInfo(name = "resource_id") var resourceId: String = ""
) {
    // Passes id 0 so Room generates the key on insert.
    constructor(resourceId: String) : this(0) {
        this.resourceId = resourceId
    }
}
