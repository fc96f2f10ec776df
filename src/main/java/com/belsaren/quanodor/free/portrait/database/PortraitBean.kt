/*
 * Room entity for the portrait table, storing a picture id and path with a face flag; the id and
 * the path each have a unique index.
 */
package com.belsaren.quanodor.free.portrait.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "portrait", indices = [Index(value = ["PICTURE_ID"], unique = true), Index(value = ["picture_path"], unique = true)])
data class PortraitBean(
        @PrimaryKey(autoGenerate = true) val id: Long,
        @ColumnInfo(name = "PICTURE_ID") var pictureId: Long = 0,
        @ColumnInfo(name = "picture_path") var picturePath: String? = null,
        @ColumnInfo(name = "has_face") var hasFace: Boolean = false
) {
    /**
     * Passes id 0, which Room treats as unset for an autoGenerate key, so it assigns a new key on
     * insert.
     */
    constructor() : this(0)
}
