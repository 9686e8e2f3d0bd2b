/*
 * Wraps the two server calls of a Google Play purchase in the inherited pay interactor, each
 * instance with its own ApiClient: createOrder files the order, and checkOrder sends the purchase
 * details to be verified against an order id.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractPayInteractor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment

/**
 * Creates the server's order for a Google Play purchase, and has the server verify the purchase.
 */
class GooglePlayInteractorImpl(executor: Executor, mainThread: MainThread) :
    AbstractPayInteractor(executor, mainThread, ApiClient()) {

    /**
     * Every order goes to postOrder under PLATFORM, so the server files it as a Google Play order.
     */
    fun createOrder(order: OpenSDKOrderInfo, callback: Callback<Payment>) {
        postOrder(PLATFORM, order, callback)
    }

    /**
     * The three values go as one map keyed by the server's field names; verifyOrder gets them with
     * the order id, and its answer reaches callback.
     */
    fun checkOrder(orderId: String, productId: String, purchaseToken: String, version: String, callback: Callback<Payment>) {
        val data = mapOf<String, Any>(
            "product_id" to productId,
            "purchase_token" to purchaseToken,
            "platform_version" to version
        )
        verifyOrder(orderId, data, callback)
    }

    companion object {
        private const val PLATFORM = "GooglePlay"
    }
}
