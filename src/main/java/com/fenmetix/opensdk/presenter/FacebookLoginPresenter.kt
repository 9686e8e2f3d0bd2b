/*
 * Declares a login contract that takes a uid, token and version string together with an ILoginView
 * to hand to each call.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface FacebookLoginPresenter{
    fun login(uid: String, token: String, version: String, loginView: ILoginView)
}
