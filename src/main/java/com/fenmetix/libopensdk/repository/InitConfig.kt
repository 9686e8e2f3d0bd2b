/*
 * Gson models of the open/sdk/init answer and of the settings it carries. Every InitConfig field
 * except time is nullable.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/**
 * The answer of open/sdk/init.
 */
data class InitConfig(
    @SerializedName("init_map") val initMap: InitMap?,
    val country: List<Country>?,
    val status: String?,
    val time: Long
)

data class Country(val name: String, val code: String, val number: String)

data class ContractConfig(
    val switch: String,
    @SerializedName("contract_url") val contractUrl: String,
    @SerializedName("privacy_url") val privacyUrl: String
)

/**
 * items1 and items2 default to empty lists when built from Kotlin without them.
 */
data class UserCenterSwitch(
    val items1: List<String> = listOf(),
    val items2: List<String> = listOf(),
    val switch: String,
    val showBalance: Boolean
)
