/*
 * Bridges JavaScript calls from the user center web page to UserCenterActivity. Each exposed
 * method reads the activity from a weak reference, so a call made after the activity is gone does
 * nothing. Methods taking a string parse it as a JSON object and pull named fields with optString,
 * so missing fields become empty strings. Parse failures are only printed or logged, and no
 * activity method runs.
 */
package com.fenmetix.opensdk.ui

import android.content.Intent
import android.webkit.JavascriptInterface

import com.fenmetix.libopensdk.base.JSHook
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.util.LogUtil

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

/**
 * Holding the activity weakly keeps this bridge from keeping it alive, so every call must tolerate
 * get() returning null.
 */
class UserCenterJSHook(private val userCenterActivityWeakReference: WeakReference<UserCenterActivity>) : JSHook() {

    @JavascriptInterface
    fun init(params: String?) {
        // Null or empty input returns before parsing, so initJs is never called for it.
        if (params.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(params)
            val callback = jsonObject.optString("callback")

            val userCenterActivity = userCenterActivityWeakReference.get()
            userCenterActivity?.initJs(callback)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    override fun exit() {
        val userCenterActivity = userCenterActivityWeakReference.get()
        userCenterActivity?.close()
    }

    @JavascriptInterface
    fun switchAccount() {
        val userCenterActivity = userCenterActivityWeakReference.get()
        userCenterActivity?.switchAccount()
    }

    @JavascriptInterface
    fun login() {
        val userCenterActivity = userCenterActivityWeakReference.get()
        userCenterActivity?.login()
    }


    @JavascriptInterface
    fun logout() {
        val userCenterActivity = userCenterActivityWeakReference.get()
        userCenterActivity?.logout()
    }

    @JavascriptInterface
    fun bindAccount(params: String) {
        LogUtil.d("bindAccount $params")
        try {
            val jsonObject = JSONObject(params)
            val authType = jsonObject.optString("authType")
            val callback = jsonObject.optString("callback")
            val userCenterActivity = userCenterActivityWeakReference.get()
            // authType is converted by UIPageType.getPageTypeByName and passed to bindAccount
            // together with the callback name.
            userCenterActivity?.bindAccount(callback, UIPageType.getPageTypeByName(authType))

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun bindResult(params: String) {
        LogUtil.d("bindResult $params")
        try {
            val jsonObject = JSONObject(params)
            val status = jsonObject.optString("status")
            // Only the exact string ok counts as success; any other value, including a missing
            // status, leads to bindCancel. For {"status":"ok","open_id":"u1"} the intent carries
            // open_id u1, with empty token and oauth_type.
            if (status == "ok") {
                val intent = Intent()
                intent.putExtra("open_id", jsonObject.optString("open_id"))
                intent.putExtra("token", jsonObject.optString("token"))
                intent.putExtra("oauth_type", jsonObject.optString("oauth_type"))
                val userCenterActivity = userCenterActivityWeakReference.get()
                userCenterActivity?.bindSuccess(intent)
            } else {
                val userCenterActivity = userCenterActivityWeakReference.get()
                userCenterActivity?.bindCancel()
            }
        } catch (e: JSONException) {
            LogUtil.d("绑定结果解析错误")
            e.printStackTrace()
        }
    }

}
