/*
 * Base for payment interactors. Subclasses call postOrder to create a payment on the server, or
 * verifyOrder to confirm one by its id. Both post through the shared ResponseRepository with a
 * PaymentHandler and unwrap the reply the same way: a Payment whose status is "ok" goes to the
 * caller's success, and anything else goes to fail, including a null reply or a transport error.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base

import com.fenmetix.libopensdk.OpenSDKInst
import com.fenmetix.libopensdk.api.PaymentHandler
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.network.ResponseRepository
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.ErrorUtil

abstract class AbstractPayInteractor(
    executor: Executor,
    mainThread: MainThread,
    private val responseRepository: ResponseRepository
) : AbstractInteractor(executor, mainThread) {
    public override fun run(){

    }

    protected fun postOrder(
        platform: String,
        order: OpenSDKOrderInfo,
        callback: Callback<Payment>,
        extra: Map<String, String> = mapOf()
    ) {
        // Order fields are renamed to the server's keys: cpOrderId is sent as app_data, and
        // platform_version is always "1.0" unless extra replaces it.
        val reqParam = mutableMapOf(
            "uid" to order.uid,
            "product_amount" to order.orderAmount,
            "product_id" to order.productId,
            "product_name" to order.productName,
            "notify_url" to order.notifyUrl,
            "app_data" to order.cpOrderId,
            "currency" to order.currency,
            "device_id" to OpenSDKInst.deviceId(),
            "platform" to platform,
            "platform_version" to "1.0"
        )
        // Merged after the defaults, so an extra entry with the same key wins; for example, extra
        // "platform_version" to "2.0" replaces "1.0".
        reqParam.putAll(extra)
        // toMap() hands doPost a copy, so reqParam can't change the request after this call.
        responseRepository.doPost(
            "open/payments",
            reqParam.toMap(),
            object : ConnectApi.Callback<Payment> {
                override fun onSuccess(response: Payment?) {
                    // A null response makes response?.status null, which fails this check, so fail
                    // receives responseError(null).
                    if ("ok" == response?.status) {
                        callback.success(response)
                    } else {
                        callback.fail(ErrorUtil.responseError(response?.errorMsg))
                    }
                }

                override fun onFail(error: ApiError) {
                    // Errors from the request itself reach the caller unchanged, without the
                    // status check.
                    callback.fail(error)
                }
            }, PaymentHandler()
        )
    }

    protected fun verifyOrder(
        orderId: String,
        data: Map<String, Any> = mapOf(),
        callback: Callback<Payment>
    ) {
        // Same status rule as postOrder. orderId is put into the path as given, and data defaults
        // to an empty map.
        responseRepository.doPost(
            "open/payments/$orderId", data, object : ConnectApi.Callback<Payment> {
                override fun onSuccess(response: Payment?) {
                    if ("ok" == response?.status) {
                        callback.success(response)
                    } else {
                        callback.fail(ErrorUtil.responseError(response?.errorMsg))
                    }
                }

                override fun onFail(error: ApiError) {
                    callback.fail(error)
                }
            }, PaymentHandler())
    }
}
