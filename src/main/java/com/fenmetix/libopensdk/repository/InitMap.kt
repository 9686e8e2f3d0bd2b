/*
 * Gson model of the init_map object, where each property takes the section named in its
 * SerializedName annotation, and a section absent from the JSON leaves that property null.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class InitMap(
    // 是否展示用户中心
    @SerializedName("usercenter_client_switch") val userCenter: UserCenterConfig?,
    @SerializedName("usercenter_config_client") val userCenterSwitch: UserCenterSwitch?,
    @SerializedName("android_auth_type") val signInConfig: SignInConfig?,
    @SerializedName("android_pay_platform") val payConfig: PayConfig?,
    @SerializedName("show_contract") val contractConfig: ContractConfig?,
)
