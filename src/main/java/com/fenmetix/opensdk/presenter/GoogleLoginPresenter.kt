/*
 * Declares a login contract with the same signature as the Facebook one: uid, token, version and
 * an ILoginView.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface GoogleLoginPresenter {
    fun login(uid: String, token: String, version: String, loginView: ILoginView)
}
