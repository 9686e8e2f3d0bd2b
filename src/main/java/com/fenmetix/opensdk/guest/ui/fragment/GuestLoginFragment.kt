/*
 * Runs a guest login with no input screen. The presenter is built when the view is created, and
 * the login starts right away. It starts again each time the fragment is shown after being hidden.
 * Each login passes the temp id from shared preferences and a fixed platform version. On failure,
 * the flag from the string map decides whether the whole activity closes or only this screen is
 * backed out of.
 */
package com.fenmetix.opensdk.guest.ui.fragment

import android.view.View

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.util.SharedPrefsUtil
import com.fenmetix.opensdk.guest.presenter.GuestLoginPresenter
import com.fenmetix.opensdk.guest.presenter.impl.GuestLoginImpl
import com.fenmetix.opensdk.plugin.guestlogin.R

class GuestLoginFragment : AbstractLoginFragment(), ILoginView {

    /**
     * Stays false unless withStrMap received "isSuperLogin" with a value of "true", in any case.
     */
    private var isSuperLogin: Boolean = false
    private var presenter: GuestLoginPresenter? = null

    override fun setRootLayoutId(): Int = R.layout.opensdk_guest_login

    override fun initView(rootView: View) {
        presenter = GuestLoginImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance())
        activity?.let { presenter?.login(it, getTempId(), PLATFORM_VERSION, this) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible again. Hiding it does not cancel or repeat
        // anything.
        if (!hidden) activity?.let { presenter?.login(it, getTempId(), PLATFORM_VERSION, this) }
    }

    /**
     * Returns an empty string when no temp id has been saved yet.
     */
    private fun getTempId(): String = SharedPrefsUtil.getString(context, GUEST_SP_FILE, TEMP_ID, "")

    override fun onLoginFail(error: ApiError) {
        super.onLoginFail(error)
        // A super login finishes the activity. Any other login just goes back, so the caller's
        // screen stays open.
        if (isSuperLogin) activity?.finish()
        else activity?.onBackPressed()
    }

    override fun withStrMap(data: Map<String, String>?) {
        super.withStrMap(data)
        // Kotlin's String?.toBoolean gives false for null, so a missing map or key leaves this
        // false.
        isSuperLogin = data?.get("isSuperLogin").toBoolean()
    }

    companion object {
        const val GUEST_SP_FILE = "guest_user_info"
        const val PLATFORM_VERSION = "1.0"
        const val TEMP_ID = "temp_id"
    }
}
