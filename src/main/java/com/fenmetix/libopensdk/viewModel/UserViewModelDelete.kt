/*
 * Logs the uid, then deletes that user through the view model's repository.
 */
package com.fenmetix.libopensdk.viewModel

import com.fenmetix.libopensdk.util.LogUtil

suspend fun UserViewModel.deleteUser(uid: String) {
    LogUtil.d("delete: $uid")
    repository.delete(uid)
}
