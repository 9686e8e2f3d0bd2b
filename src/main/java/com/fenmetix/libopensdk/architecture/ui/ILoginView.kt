/*
 * Callbacks for a login screen: waiting with a message, success with the user response, failure,
 * or cancellation.
 */
package com.fenmetix.libopensdk.architecture.ui

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse

interface ILoginView : BaseView {
    fun onLoginWaiting(msg: String)
    fun onLoginSuccess(userResponse: UserResponse)
    fun onLoginFail(error: ApiError)
    fun onLoginCancel()
}
