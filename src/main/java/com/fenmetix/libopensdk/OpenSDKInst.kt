/*
 * Holds the SDK's runtime configuration and carries out the calls that OpenSDK forwards.
 * fetchConfig must run first: it builds the AppConfig that every getter at the bottom reads. It
 * then posts the init request to ThreadExecutor and reports the outcome through the callback
 * handed to MainThreadImpl. Login and account switching go to one shared OpenSDKLogin and payment
 * goes to one OpenSDKPay. The user center is opened by broadcasting a Navigator event.
 */
package com.fenmetix.libopensdk

import android.app.Activity

import com.fenmetix.libopensdk.api.InitHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.AppConfig
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.pay.OpenSDKPay
import com.fenmetix.libopensdk.util.LocaleUtil
import com.fenmetix.libopensdk.util.OpenSDKUtil

object OpenSDKInst {

    /**
     * Assigned only by fetchConfig. The getters below throw UninitializedPropertyAccessException
     * if they are called before it.
     */
    private lateinit var appConfig: AppConfig
    private val openSDKLogin = OpenSDKLogin()
    private val openSDKPay = OpenSDKPay()

    fun fetchConfig(
        activity: Activity,
        config: StartConfig,
        openSDKCallback: (String?, ResultCode, String) -> Unit
    ) {
        val newConfig = AppConfig(config.grantApp, config.channel, config.publicKey)

        // An empty url keeps whatever baseUrl AppConfig starts with, and any other value replaces
        // it.
        if (config.url.isNotEmpty()) {
            newConfig.baseUrl = config.url
        }

        newConfig.language = LocaleUtil.getDefaultLocale(activity)
        newConfig.deviceId = OpenSDKUtil.getDeviceId(activity)

        // Stored before the request is posted, so the getters already return the new values while
        // init is in flight. The values are kept even if init later fails.
        appConfig = newConfig
        ThreadExecutor.getInstance().post {
            val apiClient = ApiClient()
            val apiUrl = "open/sdk/init"
            val apiHandler = InitHandler()
            apiClient.doGet(apiUrl, emptyMap(),
                object : ConnectApi.Callback<InitConfig> {
                    override fun onSuccess(initConfig: InitConfig) {
                        InitConfigRepository.setInitConfig(activity, initConfig)
                        MainThreadImpl.getInstance().post {
                            // Both outcomes pass an empty string as the callback's first argument.
                            openSDKCallback.invoke("", ResultCode.INIT_SUCCESS, "init success")
                        }
                    }

                    override fun onFail(error: ApiError) {
                        MainThreadImpl.getInstance().post {
                            // A NETWORK_ERROR shows the localized timeout text, and any other
                            // error passes its own message. A null message becomes an empty
                            // string.
                            val message =
                                if (error.errorCode == NetError.NETWORK_ERROR) activity.getString(R.string.opensdk_network_timeout)
                                else error.errorMsg
                            openSDKCallback.invoke("", ResultCode.INIT_FAIL, message ?: "")
                        }
                    }
                }, apiHandler
            )
        }
    }

    fun login(
        activity: Activity, openSDKCallback: (OpenSDKUserInfo?, ResultCode, String) -> Unit
    ) {
        openSDKLogin.login(activity, openSDKCallback)
    }

    fun switchAccount(activity: Activity) {
        openSDKLogin.switchAccount(activity)
    }

    fun pay(
        activity: Activity,
        orderInfo: OpenSDKOrderInfo,
        openSDKCallback: (OpenSDKPayInfo?, ResultCode, String) -> Unit
    ) {
        // The adapter turns a null message from OpenSDKPay into an empty string, because this
        // callback's message type is a non-null String.
        openSDKPay.pay(activity, orderInfo) { info, code, msg -> openSDKCallback(info, code, msg ?: "") }
    }

    fun userCenter(activity: Activity, roleInfo: GameRoleInfo, page: String) {
        // The page string and role info travel in the event under the keys USER_CENTER_PAGE and
        // role_info.
        Navigator.buildEvent()
            .context(activity)
            .pageId(UIPageType.USER_CENTER)
            .withStr("USER_CENTER_PAGE", page)
            .withAny("role_info", roleInfo)
            .broadcast()
    }

    fun grantApp(): String = appConfig.grantApp

    fun channel(): String = appConfig.channel

    fun baseUrl(): String = appConfig.baseUrl

    fun publicKey(): String = appConfig.publicKey

    fun config(): AppConfig = appConfig

    fun deviceId(): String = appConfig.deviceId
}
