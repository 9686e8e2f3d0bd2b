/*
 * Adds to the third-party login presenter Twitter's first step, fetching the request token for the
 * TwitterView.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.opensdk.ui.TwitterView

interface TwitterLoginPresenter : ThirdPartyLoginPresenter {
    fun requestToken(version: String, loginView: ILoginView?, twitterView: TwitterView)
}
