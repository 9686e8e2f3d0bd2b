/*
 * Acts as presenter and interactor at once: login shows the waiting text, asks the inherited
 * refreshToken for a new token for the stored user, and passes its success or failure straight to
 * the view given at construction.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.presenter.QuickLoginPresenter

/**
 * Logs a stored account in again by refreshing its token.
 */
class QuickLoginPresenterImpl(executor: Executor, mainThread: MainThread, private val view: ILoginView) :
    AbstractLoginInteractor(executor, mainThread, ApiClient()), QuickLoginPresenter {

    override fun login(context: Context, user: User?) {
        // A null user ends the call with nothing shown and no callback to the view.
        user ?: return
        // A user without a name shows an empty waiting text.
        view.onLoginWaiting(user.name ?: "")
        refreshToken(user, object : Interactor.Callback<UserResponse> {
            override fun success(t: UserResponse) = view.onLoginSuccess(t)

            override fun fail(error: ApiError) = view.onLoginFail(error)
        })
    }
}
