/*
 * Room queries and writes on the user table, matching a single account by its openId.
 */
package com.fenmetix.libopensdk.repository.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Stored accounts, the latest login first.
 */
@Dao
interface UserDao {
    @Query("SELECT * FROM user ORDER BY time DESC")
    suspend fun queryAll(): List<User>

    /**
     * An empty table gives null.
     */
    @Query("SELECT * FROM user ORDER BY time DESC LIMIT 1")
    suspend fun queryFirstUser(): User?

    @Query("SELECT * FROM user ORDER BY time DESC")
    fun getAllUsers(): LiveData<List<User>>

    /**
     * The LiveData emits null while no row has that openId.
     */
    @Query("SELECT * FROM user WHERE openId = :uid")
    fun findByUid(uid: String): LiveData<User?>

    /**
     * A row whose primary key is already stored is replaced, and the insert does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Query("DELETE FROM user WHERE openId = :uid")
    suspend fun delete(uid: String)
}
