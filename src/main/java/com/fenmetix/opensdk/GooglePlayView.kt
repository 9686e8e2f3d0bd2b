package com.fenmetix.opensdk

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Payment

/**
 * Where the Google Play presenter reports the checked order, or why it failed.
 */
interface GooglePlayView {
    fun onPaySuccess(payment: Payment)
    fun onPayFail(error: ApiError)
}
