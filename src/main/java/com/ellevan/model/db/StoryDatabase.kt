/*
 * Room database of Story rows, opened once per process through getDatabase and used through
 * storyDao.
 */
package com.ellevan.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ellevan.bean.Story

/**
 * The saved stories; StoryDatabase_Impl is Room's implementation (schema version 2).
 */
@Database(entities = [Story::class], version = 2, exportSchema = false)
abstract class StoryDatabase : RoomDatabase() {

    abstract fun storyDao(): StoryDao

    companion object {
        @Volatile
        private var instance: StoryDatabase? = null

        /**
         * Double-checked locking: the volatile field lets later callers skip the lock, and the
         * second check stops two threads from both building it. The application context keeps no
         * activity alive.
         */
        fun getDatabase(context: Context): StoryDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, StoryDatabase::class.java, "story-db").build().also { instance = it }
            }
    }
}
