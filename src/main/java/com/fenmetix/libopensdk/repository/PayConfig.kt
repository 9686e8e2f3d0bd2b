/*
 * Gson model of android_pay_platform, whose platform names getPayTypeInfo turns into PayTypeInfo
 * entries.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class PayConfig(
    // 支付方式平台
    val platform: List<String> = listOf(),
    // mycard 基本信息
    @SerializedName("mycard_pay_info") val myCardConfig: MyCardConfig,
    // 平台开关
    val switch: String
)
