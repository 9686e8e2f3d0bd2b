/*
 * Gson models of a login answer's account. The SerializedName annotations map the answer's
 * snake_case keys to these properties.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**
 * The account in a login answer.
 */
data class LoginInfo(
    @SerializedName("open_info") val openInfo: OpenInfo,
    @SerializedName("user_info") val userInfo: UserInfo,
    var extra: UserExtra?
)

data class OpenInfo(@SerializedName("open_id") val openId: String, val token: String)

data class UserInfo(@SerializedName("user_id") val userId: String)

/**
 * The nickname may be absent, so it is nullable.
 */
data class UserExtra(@SerializedName("nickname") val nickname: String?)
