package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * @description 用户中心配置
 */

data class UserCenterConfig(
    @SerializedName("center_url")
    val url: String,
    @SerializedName("switch")
    val switch: String
)
