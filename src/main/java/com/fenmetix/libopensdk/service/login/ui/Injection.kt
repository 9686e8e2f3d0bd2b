/*
 * Builds a ViewModel factory over OpenSDK's shared user repository, a new factory on each call.
 */
package com.fenmetix.libopensdk.service.login.ui

import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.viewModel.UserViewModelFactory

object Injection {
    fun userViewModelFactory(): ViewModelProvider.Factory = UserViewModelFactory(OpenSDK.userRepository)
}
