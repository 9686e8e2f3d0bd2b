/*
 * Bridges a user-center web page and the native SDK by calling named JavaScript functions with
 * JSON strings. init sends SDK, device, user and role details. bindAccount stores the page's
 * callback name and broadcasts a bind request to the matching sign-in page. bindAccountResult then
 * sends the BindEvent data to that stored callback.
 */
package com.fenmetix.opensdk.presenter

import android.webkit.WebView

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.BindEvent
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.JSONUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.ui.UserCenterActivity

class UserCenterPresenterImpl(
    private val webView: WebView?,
    private val activity: UserCenterActivity
) : UserCenterPresenter {

    /**
     * Set by bindAccount and read by bindAccountResult, so a bind must be started before its
     * result arrives.
     */
    private var bindCallBack: String = ""


    override fun init(method: String, user: User?, roleInfo: GameRoleInfo?) {

        val infoMap = HashMap<String, String>()
        infoMap["platform"] = "Android"
        infoMap["device_type"] = "Android"
        infoMap["channel"] = OpenSDKInst.channel()
        infoMap["app_id"] = OpenSDKInst.grantApp()
        infoMap["public_key"] = OpenSDKInst.publicKey()
        infoMap["device_id"] = OpenSDKInst.deviceId()
        infoMap["language"] = OpenSDKInst.config().language
        // Absent user or role values become empty strings, so the map keeps the same keys even
        // without a signed-in user.
        infoMap["nick_name"] = user?.name ?: ""
        infoMap["token"] = user?.token ?: ""
        infoMap["user_id"] = user?.userId ?: ""
        infoMap["open_id"] = user?.openId ?: ""
        infoMap["mobile"] = ""
        infoMap["role_id"] = roleInfo?.roleId ?: ""
        infoMap["role_name"] = roleInfo?.roleName ?: ""
        infoMap["login_types"] = SignInRepository.findAll().joinToString(",") { findItem ->
            signInTypeToStr(findItem.pageId)
        }

        sendMsgToWeb(method, JSONUtil.mapToJsonStr(infoMap))
    }

    override fun bindAccount(callBackMethod: String, type: UIPageType, bindList: List<SignInInfo>) {
        bindCallBack = callBackMethod

        // Each entry whose pageId equals type broadcasts once, so duplicate entries broadcast more
        // than once and no match sends nothing.
        bindList.forEach {
            if (it.pageId == type) {
                Navigator
                    .buildEvent()
                    .pageId(it.pageId)
                    .context(activity)
                    .withStr("isBindAccount", "true")
                    .broadcast()
            }
        }
    }

    override fun bindAccountResult(event: BindEvent) {

        val infoMap = HashMap<String, String>()
        val oauthType = event.getData("oauth_type")
        infoMap["oauth_type"] = oauthType
        infoMap["platform_version"] = event.getData("platform_version")
        infoMap["bindMessage"] = event.getData("bindMessage")

        // Twitter reuses the same two event values under OAuth names: platform_uid is sent as
        // oauth_token and access_token as oauth_verifier.
        if (oauthType == "Twitter") {
            infoMap["oauth_token"] = event.getData("platform_uid")
            infoMap["oauth_verifier"] = event.getData("access_token")
        } else {
            infoMap["platform_uid"] =  event.getData("platform_uid")
            infoMap["access_token"] =  event.getData("access_token")
        }

        sendMsgToWeb(bindCallBack, JSONUtil.mapToJsonStr(infoMap))
    }

    private fun sendMsgToWeb(method: String, msg: String) {

        // Without a WebView the message is dropped silently.
        if (webView != null) {
            // Keep the message inside the single-quoted JS string literal
            val escapedMsg = msg.replace("\\", "\\\\").replace("'", "\\'")
            // The replacements above double backslashes before escaping quotes; in the reverse
            // order, the backslash added before each quote would itself be doubled. Example: a'b
            // becomes a\'b.
            val script = "javascript:$method('$escapedMsg')"
            LogUtil.d("javascript:$method")
            // WebView calls must run on the UI thread, so posting here lets callers invoke this
            // from any thread.
            activity.runOnUiThread { webView.loadUrl(script) }
        }

    }

}
