package com.fenmetix.opensdk.service

import androidx.annotation.StringRes
import com.android.billingclient.api.Purchase

/**
 * What a Play Billing purchase came to; failures and toasts carry a string resource id.
 */
interface PurchaseCallback {
    fun onSuccess(orderId: String, purchase: Purchase)
    fun onFail(@StringRes code: Int)
    fun onCancel()
    fun onShowToast(@StringRes code: Int)
}
