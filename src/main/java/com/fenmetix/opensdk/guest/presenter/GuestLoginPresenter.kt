/*
 * Declares guest login, with progress and result going to the given login view.
 */
package com.fenmetix.opensdk.guest.presenter

import android.app.Activity
import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface GuestLoginPresenter {
    fun login(activity: Activity, tempId: String, version: String, loginView: ILoginView)
}
