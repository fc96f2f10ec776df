/*
 * Keeps one shared Room database, built lazily from the application context, and hands out the
 * category and material DAOs used by SolidStoreRepository.
 */
package com.belsaren.quanodor.free.store.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class SolidStoreDatabase : RoomDatabase() {

    companion object {

        @Volatile
        private var INSTANCE: SolidStoreDatabase? = null

        fun getDatabase(context: Context): SolidStoreDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases; apply stores the instance before returning it.
                val instance = INSTANCE ?: buildDatabase(context).apply { INSTANCE = this }
                instance
            }
        }

        /**
         * allowMainThreadQueries lets repository calls run on the UI thread without Room throwing.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                SolidStoreDatabase::class.java,
                "pku-st-db"
            )
                .allowMainThreadQueries()
                .build()
    }

    abstract fun categoryDao(): CategoryDao
    abstract fun materialDao(): MaterialDao
}
