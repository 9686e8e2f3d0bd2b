/*
 * Runs a VK sign-in through bus events. CreateEvent must come first: it builds the presenter,
 * stores the context and initializes the VK SDK. A navigation event for the VK page saves the bind
 * flag and the login view, then opens VK authorization with offline and email scopes. The activity
 * result is then handed to VK. The callback either passes the token's email, user id and access
 * token to loginSucceed, or calls loginFailed with an error code.
 */
package com.fenmetix.opensdk.plugin

import android.app.Activity
import android.content.Context

import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.ILoginView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.VKlogin.R
import com.fenmetix.opensdk.vk.presenter.impl.VKLoginPresenterImpl
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKTokenExpiredHandler
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

class VKLogin : ThirdPartyLoginImpl() {

    /**
     * Set only in onCreate. Reading it before a CreateEvent throws
     * UninitializedPropertyAccessException, and both the result handler and the callback read it.
     */
    private lateinit var  mContext: Context
    private var presenter: ThirdPartyLoginPresenter? = null

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        presenter = VKLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance())
        mContext = event.context
        // Initializes the SDK and adds the expiry handler on every CreateEvent, using the stored
        // context.
        VK.initialize(mContext)
        VK.addTokenExpiredHandler(tokenExpiredHandler)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        if (event.pageId == UIPageType.VK) {
            AnalyticsTrackUtil.report("login_vk")
            // A missing map or key gives false, because toBoolean on null returns false.
            isBindAccount = event.strMap?.get("isBindAccount").toBoolean()
            loginView = event.bridge as ILoginView?
            VK.login(event.context as Activity, arrayListOf(VKScope.OFFLINE, VKScope.EMAIL))
        }
    }

    @Subscribe
    fun onActivityResult(event: LoginActivityResultEvent) {
        // If there is no intent, or VK does not accept the result, the login fails with code 1001
        // appended to the message. When VK accepts the result, the outcome arrives through the
        // callback instead.
        if (event.intent == null || !VK.onActivityResult(event.requestCode, event.resultCode, event.intent, callback)) {
            loginFailed(mContext.getString(R.string.opensdk_vk_oauth_failed) + "1001")
        }
    }

    /**
     * Both branches report through methods inherited from ThirdPartyLoginImpl, which use the
     * loginView and isBindAccount set in login.
     */
    private val callback = object : VKAuthCallback {
        override fun onLogin(token: VKAccessToken) {
            // User passed authorization
            LogUtil.d("VK authorization success,userId:${token.userId}")
            // The provider name "VK" is passed together with the user id as a string and the raw
            // access token.
            loginSucceed(presenter, token.email, "VK", token.userId.toString(), token.accessToken)
        }

        override fun onLoginFailed(errorCode: Int) {
            // The message is the localized failure text followed directly by the numeric code,
            // with no separator.
            loginFailed(mContext.getString(R.string.opensdk_vk_oauth_failed) + errorCode)
            LogUtil.d("VK authorization Failed :$errorCode")
        }
    }

    /**
     * Only logs the expiry. It does not refresh the token or sign the user out.
     */
    private val tokenExpiredHandler = object : VKTokenExpiredHandler {
        override fun onTokenExpired() {
            LogUtil.d("VK token expired")
        }
    }

}
