/*
 * A Room database of stored User rows at version 1, opened once per process and shared through
 * getDatabase.
 */
package com.fenmetix.libopensdk.repository

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.CoroutineScope

/**
 * The stored accounts (one database per process).
 */
@Database(entities = [User::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class UserRoomDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile, so a thread that reads the instance sees it fully built by the thread that set
         * it.
         */
        @Volatile
        private var INSTANCE: UserRoomDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): UserRoomDatabase {
            // Checked again inside the lock, so two threads racing here still build only one
            // database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    UserRoomDatabase::class.java,
                    "opensdk_user_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
