/*
 * Declares one call that checks a third-party login, given its uid, token, version and view.
 */
package com.fenmetix.libopensdk.service.login.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface ThirdPartyLoginPresenter {
        fun loginCheck(displayName: String, uid: String, token: String, version: String, loginView: ILoginView?)
}
