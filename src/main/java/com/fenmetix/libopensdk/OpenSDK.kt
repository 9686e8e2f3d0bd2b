/*
 * Exposes the SDK's public entry points as a singleton. initializeApp builds the user database and
 * repository from a context. start, login, pay, openUserCenter and switchAccount pass their
 * arguments unchanged to OpenSDKInst.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import android.content.Context

import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.UserRepository
import com.fenmetix.libopensdk.repository.UserRoomDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object OpenSDK {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started in this
     * scope. The scope is handed to the database builder in initializeApp.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())

    // Set up by initializeApp
    lateinit var userRepository: UserRepository
    /**
     * Reading either property before initializeApp has run with a non-null context throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: UserRoomDatabase


    fun initializeApp(context: Context?): OpenSDK? {
        // A null context leaves both properties unset and returns null, so the caller can tell
        // that initialization did not happen.
        context ?: return null

        database = UserRoomDatabase.getDatabase(context, applicationScope)
        userRepository = UserRepository(database.userDao())

        return this
    }

    fun start(
        activity: Activity,
        config: StartConfig,
        openSDKCallback: (String?, ResultCode, String) -> Unit
    ) {
        OpenSDKInst.fetchConfig(activity, config, openSDKCallback)
    }

    fun login(
        activity: Activity,
        openSDKCallback: (OpenSDKUserInfo?, ResultCode, String) -> Unit
    ) {
        OpenSDKInst.login(activity, openSDKCallback)
    }

    fun pay(
        activity: Activity,
        orderInfo: OpenSDKOrderInfo,
        openSDKCallback: (OpenSDKPayInfo?, ResultCode, String) -> Unit
    ) {
        OpenSDKInst.pay(activity, orderInfo, openSDKCallback)
    }

    fun openUserCenter(
        activity: Activity,
        roleInfo: GameRoleInfo,
        page: String
    ) {
        OpenSDKInst.userCenter(activity, roleInfo, page)
    }

    fun switchAccount(activity: Activity) {
        OpenSDKInst.switchAccount(activity)
    }

}
