package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.repository.UserRepository
import com.fenmetix.libopensdk.repository.dao.User
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The stored accounts. insert and delete outlive the page that asks for them, and the queries
 * after them see their result.
 */
class UserViewModel(val repository: UserRepository = OpenSDK.userRepository) : ViewModel() {

    suspend fun queryAll(): List<User> = writes.withLock { repository.queryAll() }

    suspend fun queryFirstUser(): User? = writes.withLock { repository.queryFirstUser() }

    fun getAllUsers(): LiveData<List<User>> = repository.getAllUsers()

    fun findByUid(uid: String): LiveData<User?> = repository.findByUid(uid)

    fun insert(user: User) = write { repository.insert(user) }

    fun delete(uid: String) = write { repository.delete(uid) }

    private fun write(block: suspend () -> Unit) {
        // Undispatched: the lock is taken before this returns, so a following query waits for it.
        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) { writes.withLock { block() } }
    }

    companion object {
        private val writes = Mutex()
    }
}
