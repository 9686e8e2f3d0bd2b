package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * @description 登录配置
 */

data class SignInConfig(

    @SerializedName("auth_type")
    val types: List<String>  = listOf(),
    val superLoginMode: String = "",
    val switch: String,
    val firstLoginAutoGuest: String?
)
