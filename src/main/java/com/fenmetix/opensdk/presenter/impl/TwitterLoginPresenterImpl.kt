/*
 * Handles Twitter sign-in in two steps through TwitterLoginInteractorImpl. requestToken fetches a
 * request token and passes it to TwitterView. loginCheck sends uid, token and version for server
 * verification and reports back to the optional login view. Failures in either step reach that
 * view's onLoginFail.
 */
package com.fenmetix.opensdk.presenter.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.opensdk.domain.interactor.impl.TwitterLoginInteractorImpl
import com.fenmetix.opensdk.presenter.TwitterLoginPresenter
import com.fenmetix.opensdk.ui.TwitterView

class TwitterLoginPresenterImpl(
    executor: Executor,
    mainThread: MainThread
) : AbstractPresenter(executor, mainThread), TwitterLoginPresenter {


    private val twitterLoginInteraction =
        TwitterLoginInteractorImpl(executor, mainThread, ApiClient())

    override fun requestToken(version: String, loginView: ILoginView?, twitterView: TwitterView)
    {
        // This step shows no waiting state. Success goes to twitterView but failure goes to
        // loginView, so with a null loginView token errors are not reported.
        twitterLoginInteraction.requestToken(version, object : Interactor.Callback<String> {
            override fun success(token: String) {
                twitterView.onRequestTokenSuccess(token)
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })

    }

    override fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?) {
        // Unlike requestToken, this step marks the view as waiting before calling the interactor.
        loginView?.onLoginWaiting(displayName)
        twitterLoginInteraction.loginCheck(uid, token, version, object : Interactor.Callback<UserResponse> {
            override fun success(user: UserResponse) {
                loginView?.onLoginSuccess(user)
            }

            override fun fail(error: ApiError) {
                loginView?.onLoginFail(error)
            }
        })
    }
}
