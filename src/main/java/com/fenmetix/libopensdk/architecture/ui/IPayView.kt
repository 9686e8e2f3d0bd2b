/*
 * A payment's outcomes: success, with info that may be null, failure, waiting or cancel.
 */
package com.fenmetix.libopensdk.architecture.ui

import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.PaymentInfo

interface IPayView : BaseView {
    fun onPaySuccess(paymentInfo: PaymentInfo?)
    fun onPayFail(error: ApiError)
    fun onPayWaiting()
    fun onPayCancel()
}
