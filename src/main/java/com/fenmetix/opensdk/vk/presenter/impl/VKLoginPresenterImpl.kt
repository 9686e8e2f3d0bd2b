/*
 * Runs a VK sign-in check through its own VKLoginInteractorImpl and mirrors each stage on the
 * optional login view: waiting with the display name, then success with the user or failure with
 * the error.
 */
package com.fenmetix.opensdk.vk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.domain.interactor.impl.VKLoginInteractorImpl

class VKLoginPresenterImpl(
    executor: Executor,
    mainThread: MainThread
) : AbstractPresenter(executor, mainThread), ThirdPartyLoginPresenter {

    /**
     * Each presenter makes its own interactor with a fresh ApiClient, on the same executor and
     * main thread as the presenter.
     */
    private val loginInteraction = VKLoginInteractorImpl(executor, mainThread, ApiClient())

    /**
     * A null loginView still runs the check; only the view calls are skipped.
     */
    override fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?) {
        loginView?.onLoginWaiting(displayName)
        loginInteraction.login(uid, token, version, object : Interactor.Callback<UserResponse> {
            override fun success(user: UserResponse) {
                loginView?.onLoginSuccess(user)
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })
    }
}
