package com.fenmetix.libsupersdk.sdk

import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libsupersdk.model.AResData

/**
 * The account a bind from the user center left the player with; no account marks it failed.
 */
class BindGuestInfo(userInfo: OpenSDKUserInfo?) : AResData() {
    init {
        if (userInfo == null) {
            status = "fail"
        } else {
            status = "ok"
            setData("open_id", userInfo.openId ?: "")
            setData("token", userInfo.token ?: "")
            setData("oauth_type", userInfo.type ?: "")
        }
    }
}
