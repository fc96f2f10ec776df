/*
 * Room database for resource lock records, using the same double-checked lazy singleton as the
 * portrait database but its own database file.
 */
package com.belsaren.quanodor.free.resource.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ResourceLockInfo::class], version = 1, exportSchema = false)
abstract class ResourceDataBase : RoomDatabase() {

    abstract fun resourceDao(): ResourceDao

    companion object {
        @Volatile
        private var instance: ResourceDataBase? = null

        fun getDatabase(context: Context): ResourceDataBase {
            var temp = instance
            if (temp == null) {
                // The second read under the lock covers threads that raced past the first null
                // check, so only one database is built and stored.
                synchronized(this) {
                    temp = instance
                    if (temp == null) {
                        temp = buildDatabase(context)
                        instance = temp
                    }
                }
            }
            return temp!!
        }

        private fun buildDatabase(context: Context): ResourceDataBase {
            // allowMainThreadQueries lets isResourceLocked run its lookup synchronously on
            // whatever thread calls it; without it, Room throws when a query runs on the main
            // thread.
            return Room.databaseBuilder(context.applicationContext, ResourceDataBase::class.java, "pku-resource-db")
                .allowMainThreadQueries().build()
        }
    }
}
