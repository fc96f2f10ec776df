/*
 * Room database for the portrait table, reached only through a lazily built, process-wide instance
 * that getDatabase creates once and reuses on later calls.
 */
package com.belsaren.quanodor.free.portrait.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PortraitBean::class], version = 1, exportSchema = false)
abstract class PortraitDatabase : RoomDatabase() {

    abstract fun portraitDao(): PortraitDao

    companion object {
        @Volatile
        private var instance: PortraitDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second read inside synchronized stops two threads that both saw null from building
         * two instances.
         */
        fun getDatabase(context: Context): PortraitDatabase {
            var temp = instance
            if (temp == null) {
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

        private fun buildDatabase(context: Context): PortraitDatabase {
            // Uses the application context so the long-lived instance does not keep the caller's
            // context alive.
            return Room.databaseBuilder(context.applicationContext, PortraitDatabase::class.java, "ptt-db").build()
        }
    }
}
