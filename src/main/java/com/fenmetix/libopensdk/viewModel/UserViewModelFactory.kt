/*
 * Answers every ViewModel request with a UserViewModel over the given repository, whatever class
 * is asked for.
 */
package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.repository.UserRepository

class UserViewModelFactory(private val repository: UserRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UserViewModel(repository) as T
}
