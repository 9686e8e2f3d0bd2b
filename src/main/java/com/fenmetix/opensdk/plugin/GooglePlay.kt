/*
 * Bridges bus events to a billing flow. CreateEvent builds the billing service and a presenter
 * that share it. ApiEvent with the pay type starts an order through that presenter. ResumeEvent
 * asks the billing service to query purchases. Billing outcomes flow two ways: success goes to the
 * presenter for an order check, while failure and cancel go straight to the IPayView saved from
 * the last pay event. The presenter reports back through onPaySuccess and onPayFail.
 */
package com.fenmetix.opensdk.plugin

import android.content.Context
import android.widget.Toast

import com.android.billingclient.api.Purchase
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.CreateEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil
import com.fenmetix.libopensdk.util.ErrorUtil
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.GooglePlayView
import com.fenmetix.opensdk.presenter.GooglePlayPresenter
import com.fenmetix.opensdk.presenter.impl.GooglePlayPresenterImpl
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback
import com.fenmetix.opensdk.service.impl.GoogleBillingImpl

class GooglePlay : GooglePlayView {

    private var googlePlayBilling: GooglePlayBilling? = null

    private var iPayView: IPayView? = null
    private var presenter: GooglePlayPresenter? = null

    init {
        // Registers with the bus when the object is constructed, so the @Subscribe handlers below
        // receive events from then on.
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun onCreate(event: CreateEvent) {
        // A CreateEvent without a context is ignored, which leaves the billing service and
        // presenter null.
        val context: Context? = event.context ?: return
        context?.let {
            googlePlayBilling = GoogleBillingImpl(it, object : PurchaseCallback {
                override fun onSuccess(orderId: String, purchase: Purchase) {
                    LogUtil.d("Google Pay Success")
                    // A purchase is not reported as paid here. The presenter checks the order
                    // first and then calls onPaySuccess or onPayFail.
                    presenter?.checkOrder(orderId, purchase, PLATFORM_VERSION)
                }

                override fun onFail(code: Int) {
                    // The code is used as a string resource id, so it must name an existing string
                    // resource.
                    val errMsg = it.getString(code)
                    LogUtil.d("Google Pay Fail: $errMsg")
                    iPayView?.onPayFail(ErrorUtil.responseError(errMsg))
                }

                override fun onCancel() {
                    LogUtil.d("Google Pay Cancel")
                    iPayView?.onPayCancel()
                }

                override fun onShowToast(code: Int) {
                    val msg = it.getString(code)
                    LogUtil.d("Google Pay Success")
                    Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                }
            })

            val threadExecutor = ThreadExecutor.getInstance()
            val mainThreadImpl = MainThreadImpl.getInstance()
            // The presenter receives the same billing instance the callback above feeds. It is
            // created after the billing service, so the callback's presenter call relies on this
            // assignment having run.
            presenter = GooglePlayPresenterImpl(threadExecutor, mainThreadImpl, googlePlayBilling, this)
        }
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        LogUtil.d("GooglePlay Query Purchases")
        // Does nothing until a CreateEvent has built the billing service.
        googlePlayBilling?.queryPurchases()
    }

    @Subscribe
    fun pay(event: ApiEvent) {
        val context = event.context ?: return
        val apiId = event.apiId
        if (apiId == ApiType.GOOGLE_PAY) {
            AnalyticsTrackUtil.report("pay_google")
            // Each pay event replaces the saved view, so results always go to the caller of the
            // most recent payment.
            iPayView = event.bridge as IPayView?
            val orderInfo = event.getObj("order_info") as OpenSDKOrderInfo? ?: return
            presenter?.createOrder(context, orderInfo)
        }
    }

    override fun onPaySuccess(payment: Payment) {
        // Only the payment info is passed on to the view.
        iPayView?.onPaySuccess(payment.paymentInfo)
    }

    override fun onPayFail(error: ApiError) {
        iPayView?.onPayFail(error)
    }

    companion object {
        private const val PLATFORM_VERSION = "1.0"
    }
}
