/*
 * Passes each call straight to UserDao. The suspend calls must run in a coroutine, while
 * getAllUsers and findByUid return LiveData that Room refreshes as the table changes.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao

class UserRepository(private val userDao: UserDao) {

    suspend fun queryAll() = userDao.queryAll()

    suspend fun queryFirstUser() = userDao.queryFirstUser()

    fun getAllUsers() = userDao.getAllUsers()

    fun findByUid(uid: String) = userDao.findByUid(uid)

    suspend fun insert(user: User) = userDao.insert(user)

    suspend fun delete(uid: String) = userDao.delete(uid)
}
