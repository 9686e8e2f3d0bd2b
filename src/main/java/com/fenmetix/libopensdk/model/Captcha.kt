package com.fenmetix.libopensdk.model

import com.google.gson.annotations.SerializedName

/**
 * The answer to a code request; interval is the wait in ms before another may be asked.
 */
data class Captcha(
    val status: String,
    @SerializedName("error_msg") val errorMsg: String?,
    val interval: Long
)
