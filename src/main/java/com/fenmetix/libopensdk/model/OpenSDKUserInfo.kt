package com.fenmetix.libopensdk.model

/**
 * The login result handed to the game; type is the oauth type.
 */
data class OpenSDKUserInfo(val openId: String?, val token: String?, val type: String?)
