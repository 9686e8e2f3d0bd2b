/*
 * Sends provider sign-ins to the server. ThirdPartyLoginInteractor builds one parameter map for
 * any provider that signs in with a user id and token, and its small subclasses only fix the page
 * type. Twitter differs: requestToken posts straight through the ApiClient and reads the raw
 * answer itself, and loginCheck then sends the token and verifier through the inherited request.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.api.ApiHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractLoginInteractor
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.util.ErrorUtil
import org.json.JSONObject

/**
 * Checks a provider's sign-in with the server: the provider's user id and token under the page's
 * oauth type.
 */
open class ThirdPartyLoginInteractor(
    private val pageId: UIPageType,
    executor: Executor,
    mainThread: MainThread,
    apiClient: ApiClient
) : AbstractLoginInteractor(executor, mainThread, apiClient) {

    /**
     * The page type chooses both the request target and the oauth_type value; the device id is
     * read from OpenSDKInst on each call.
     */
    fun login(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        request(pageId, mapOf("oauth_type" to pageId.actionName, "platform_uid" to uid, "access_token" to token,
            "platform_version" to version, "device_id" to OpenSDKInst.deviceId()), callback)
    }
}

/**
 * Facebook, Google, Line and VK differ only in the page type they pass up.
 */
class FacebookLoginInteractorImpl(executor: Executor, mainThread: MainThread, apiClient: ApiClient) :
    ThirdPartyLoginInteractor(UIPageType.FACEBOOK, executor, mainThread, apiClient)

class GoogleLoginInteractorImpl(executor: Executor, mainThread: MainThread, apiClient: ApiClient) :
    ThirdPartyLoginInteractor(UIPageType.GOOGLE, executor, mainThread, apiClient)

class LineLoginInteractorImpl(executor: Executor, mainThread: MainThread, apiClient: ApiClient) :
    ThirdPartyLoginInteractor(UIPageType.LINE, executor, mainThread, apiClient)

class VKLoginInteractorImpl(executor: Executor, mainThread: MainThread, apiClient: ApiClient) :
    ThirdPartyLoginInteractor(UIPageType.VK, executor, mainThread, apiClient)

/**
 * Twitter signs in through the server: a request token (the authorize address) first, then the
 * token and verifier that the authorize page's callback carries.
 */
class TwitterLoginInteractorImpl(executor: Executor, mainThread: MainThread, private val apiClient: ApiClient) :
    AbstractLoginInteractor(executor, mainThread, apiClient) {

    fun requestToken(version: String, callback: Interactor.Callback<String>) {
        // The handler parses the answer text into a JSONObject, yielding null rather than throwing
        // when the text is not JSON.
        val handler = ApiHandler { json -> runCatching { JSONObject(json) }.getOrNull() }
        apiClient.doPost("open/oauth/twitter", mapOf("platform_version" to version), object : ConnectApi.Callback<JSONObject> {
            override fun onSuccess(answer: JSONObject) {
                // Only status "ok" counts as success and hands over the token field; any other or
                // missing status fails with a response error built from error_msg.
                if (answer.optString("status") == "ok") callback.success(answer.optString("token"))
                else callback.fail(ErrorUtil.responseError(answer.optString("error_msg")))
            }

            override fun onFail(error: ApiError) = callback.fail(error)
        }, handler)
    }

    /**
     * Here uid is sent as oauth_token and token as oauth_verifier, unlike the other providers'
     * platform_uid and access_token.
     */
    fun loginCheck(uid: String, token: String, version: String, callback: Interactor.Callback<UserResponse>) {
        request(UIPageType.TWITTER, mapOf("oauth_type" to UIPageType.TWITTER.actionName, "oauth_token" to uid,
            "oauth_verifier" to token, "platform_version" to version, "device_id" to OpenSDKInst.deviceId()), callback)
    }
}
