/*
 * Opens MainLoginActivity for a result and turns its result code into a callback. Results arrive
 * as ActivityResultEvent through the bus, which the constructor joins, rather than through an
 * Activity override. login stores the callback before starting the screen, and switchAccount
 * reuses whichever callback is stored. The two relaunch codes start the flow again with that same
 * callback.
 */
package com.fenmetix.libopensdk.service.login

import android.app.Activity
import android.content.Intent

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity

class OpenSDKLogin {
    companion object {
        const val REQUEST_CODE = 12346
    }

    /**
     * Only login sets this. If it is null, results are still handled but no one is told.
     */
    private var callback: ((OpenSDKUserInfo?, ResultCode, String) -> Unit)? = null

    init {
        BusProvider.getInstance().register(this)
    }

    fun login(activity: Activity, callback: ((OpenSDKUserInfo?, ResultCode, String) -> Unit)?) {
        this.callback = callback
        activity.startActivityForResult(Intent(activity, MainLoginActivity::class.java), REQUEST_CODE)
    }

    fun switchAccount(activity: Activity) {
        val intent = Intent(activity, MainLoginActivity::class.java)
        // The flag goes in as the string "true", not as a boolean.
        intent.putExtra("switchAccount", "true")
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    @Subscribe
    fun onActivityResult(event: ActivityResultEvent) {
        val requestCode = event.requestCode
        val resultCode = event.resultCode
        val intent = event.intent
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ResultCode.LOGIN_SUCCESS.code) {
                // Success requires a data Intent; a null intent throws a NullPointerException
                // here.
                callback?.invoke(getUserInfo(intent!!), ResultCode.LOGIN_SUCCESS, "login success")
            } else if (resultCode == ResultCode.LOGIN_CANCEL.code) {
                callback?.invoke(null, ResultCode.LOGIN_CANCEL, "login cancel")
            } else if (resultCode == ResultCode.LOGIN_FAIL.code) {
                callback?.invoke(null, ResultCode.LOGIN_FAIL, "login fail")
            } else if (resultCode == ResultCode.LOGOUT.code) {
                callback?.invoke(null, ResultCode.LOGOUT, "logout")
            } else if (resultCode == ResultCode.NATIVE_LOGIN.code) {
                // The context carried by the event must be an Activity, or this cast throws a
                // ClassCastException.
                login(event.context as Activity, callback)

            } else if (resultCode == ResultCode.NATIVE_SWITCH_ACCOUNT.code) {
                switchAccount(event.context as Activity)
            } else if (resultCode == ResultCode.NATIVE_BIND_SUCCESS.code) {
                callback?.invoke(getUserInfo(intent!!), ResultCode.NATIVE_BIND_SUCCESS, "bind success")
            } else if (resultCode == ResultCode.NATIVE_BIND_CANCEL.code) {
                // Any other result code matches no branch and is dropped without a callback.
                callback?.invoke(null, ResultCode.NATIVE_BIND_CANCEL, "bind cancel")
            }
        }
    }

    /**
     * getStringExtra returns null for a missing key, and that value is passed on unchanged.
     */
    private fun getUserInfo(intent: Intent): OpenSDKUserInfo {
        val openId = intent.getStringExtra("open_id")
        val token = intent.getStringExtra("token")
        val oauthType = intent.getStringExtra("oauth_type")
        return OpenSDKUserInfo(openId, token, oauthType)
    }
}
