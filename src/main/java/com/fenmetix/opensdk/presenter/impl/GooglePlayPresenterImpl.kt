/*
 * Drives a Google Play purchase in two steps. createOrder asks GooglePlayInteractorImpl for a
 * server order and, on success, starts billing with the returned Payment. checkOrder later sends
 * the purchase details for verification and reports the result to GooglePlayView. A failed order
 * goes to the view, while a successful one goes to the billing service instead.
 */
package com.fenmetix.opensdk.presenter.impl

import android.content.Context

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.domain.interactor.impl.GooglePlayInteractorImpl
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.service.GooglePlayBilling

class GooglePlayPresenterImpl(
    private val executor: Executor,
    mainThread: MainThread,
    private val googlePlayBilling: GooglePlayBilling?,
    private val googlePlayView: GooglePlayView
) : AbstractPresenter(executor, mainThread), GooglePlayPresenter {

    private val googlePlayInteractor = GooglePlayInteractorImpl(executor, mainThread)

    override fun createOrder(context: Context, order: OpenSDKOrderInfo) {

        googlePlayInteractor.createOrder(order, object : Interactor.Callback<Payment> {
            override fun success(payment: Payment) {
                // With no billing service, the order is created but no payment starts and the view
                // receives no callback.
                googlePlayBilling?.pay(context, payment)
            }

            override fun fail(error: ApiError) {
                googlePlayView.onPayFail(error)
            }
        })
    }

    override fun checkOrder(orderId: String, purchase: Purchase, version: String) {

        // Only the first product id of the purchase is sent, together with its purchase token and
        // the version.
        googlePlayInteractor.checkOrder(
            orderId,
            purchase.skus[0],
            purchase.purchaseToken,
            version,
            object : Interactor.Callback<Payment> {
                override fun success(t: Payment) {
                    googlePlayView.onPaySuccess(t)
                }

                override fun fail(error: ApiError) {
                    googlePlayView.onPayFail(error)
                }
            })
    }

}
