/*
 * Provides one shared Room database for template use records, built lazily on first request and
 * then reused everywhere. Callers reach records through getUseRecordDao on that instance.
 */
package com.fennomex.camera.lite.home.template.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import quanodor.TemplateDao
import quanodor.TemplateUseRecord

@Database(entities = [TemplateUseRecord::class], version = 1, exportSchema = false)
abstract class TemplateDatabase : RoomDatabase() {

    abstract fun getUseRecordDao(): TemplateDao

    companion object {
        /**
         * Volatile so that a thread reading without the lock sees a fully published instance.
         */
        @Volatile
        private var instance: TemplateDatabase? = null

        /**
         * The first read skips the lock once the database exists; only the first callers contend.
         */
        fun getDatabase(context: Context): TemplateDatabase {
            val i = instance
            return if (i != null) {
                i
            } else {
                synchronized(this) {
                    // Checked again under the lock so only one instance gets built.
                    instance ?: buildDatabase(context).also { instance = it }
                }
            }
        }

        private fun buildDatabase(context: Context): TemplateDatabase {
            // Uses the application context so the singleton holds no Activity. Destructive
            // fallback drops the stored records on a version change that has no migration.
            return Room.databaseBuilder(
                context.applicationContext, TemplateDatabase::class.java,
                "pk_u_t_use_record"
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
