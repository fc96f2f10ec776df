/*
 * Declares a second Room database holding Artifact and Mission tables, opened lazily as one shared
 * instance, and exposes the feed and mission-list DAO types.
 */
package com.belsaren.quanodor.free.square.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.Mission
import quanodor.ArtifactFeedView
import quanodor.MissionListView

/**
 * With exportSchema false no schema file is written; changing either entity needs a higher version
 * and a migration, or Room rejects the stored schema.
 */
@Database(entities = [Artifact::class, Mission::class], version = 1, exportSchema = false)
abstract class SquareDatabase : RoomDatabase() {

    companion object {

        @Volatile
        private var INSTANCE: SquareDatabase? = null

        fun getDatabase(context: Context): SquareDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: buildDatabase(context).apply { INSTANCE = this }
                instance
            }
        }

        /**
         * Unlike the store database, main-thread queries are not allowed, so calls through these
         * DAOs must run off the UI thread.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                SquareDatabase::class.java,
                "pk_u_f_square"
            )
                .build()
    }

    abstract fun squareDao(): ArtifactFeedView
    abstract fun squareTopicDao(): MissionListView

}
