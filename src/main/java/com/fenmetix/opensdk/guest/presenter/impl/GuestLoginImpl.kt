/*
 * Serves as both the guest presenter and its interactor: login picks the guest id, shows the
 * waiting text, sends the request under the GUEST page type, and on success stores the id in the
 * guest preferences file before telling the view. A newly made id is therefore kept only once the
 * server has accepted it.
 */
package com.fenmetix.opensdk.guest.presenter.impl

import android.app.Activity
import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.guest.presenter.GuestLoginPresenter
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment
import java.util.UUID

/**
 * Logs in as this device's guest: the temp id names the guest account, made on the first login and
 * kept once the server took it.
 */
class GuestLoginImpl(executor: Executor, mainThread: MainThread) :
    AbstractLoginInteractor(executor, mainThread, ApiClient()), GuestLoginPresenter {

    override fun login(activity: Activity, tempId: String, version: String, loginView: ILoginView) {
        // Only a zero-length tempId gets a random UUID string; any other value, even " ", is sent
        // unchanged.
        val id = tempId.ifEmpty { UUID.randomUUID().toString() }
        loginView.onLoginWaiting(activity.getString(R.string.opensdk_sign_in_guest))
        val params = mapOf<String, Any>(
            "oauth_type" to UIPageType.GUEST.actionName,
            "temp_id" to id,
            "platform_version" to version,
            "device_id" to OpenSDKInst.deviceId()
        )
        request(UIPageType.GUEST, params, object : Interactor.Callback<UserResponse> {
            override fun success(t: UserResponse) {
                // Saving before onLoginSuccess means the id is stored by the time the view hears
                // of the login; a failed login leaves the file as it was.
                SharedPrefsUtil.putString(activity, GuestLoginFragment.GUEST_SP_FILE, GuestLoginFragment.TEMP_ID, id)
                loginView.onLoginSuccess(t)
            }

            override fun fail(error: ApiError) {
                loginView.onLoginFail(error)
            }
        })
    }
}
