package com.belsaren.quanodor.free.community.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import quanodor.CommunityResourceUploadRecord
import quanodor.PublishRecord
import quanodor.UploadRecordDao
import quanodor.UploadTaskDao

/**
 * The community's local records: posts waiting to be published and the upload results cached per
 * file (tables community_publish_record and community_resource_upload_record, see the _Impl).
 */
@Database(entities = [PublishRecord::class, CommunityResourceUploadRecord::class], version = 1, exportSchema = false)
abstract class CommunityDatabase : RoomDatabase() {

    abstract val publishRecordDao: UploadTaskDao

    abstract val resourceUploadRecordDao: UploadRecordDao

    companion object {
        @Volatile
        private var instance: CommunityDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): CommunityDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, CommunityDatabase::class.java, "community-db")
                    .build().also { instance = it }
            }
        }
    }
}
