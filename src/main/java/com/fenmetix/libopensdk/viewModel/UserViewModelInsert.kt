/*
 * Logs the user, then inserts it through the view model's repository.
 */
package com.fenmetix.libopensdk.viewModel

import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.LogUtil

suspend fun UserViewModel.insertUser(user: User) {
    LogUtil.d("insert $user")
    repository.insert(user)
}
