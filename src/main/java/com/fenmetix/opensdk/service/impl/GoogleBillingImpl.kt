/*
 * Runs Google Play in-app purchases and reports each outcome through a PurchaseCallback. The
 * constructor connects a BillingClient, and lost connections are retried on the main thread with a
 * doubling delay kept in reconnectMilliseconds. A payment goes from pay to a product details
 * query, then to the billing flow, and the result arrives in onPurchasesUpdated. Each purchased
 * item is consumed, and only after consumption succeeds is the order id read back and onSuccess
 * called. queryPurchases sends already owned purchases down the same consume path.
 */
package com.fenmetix.opensdk.service.impl

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.fenmetix.libopensdk.model.Payment
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.opensdk.googleplay.R
import com.fenmetix.opensdk.service.GooglePlayBilling
import com.fenmetix.opensdk.service.PurchaseCallback
import kotlin.math.min

class GoogleBillingImpl(context: Context,
                        private val purchaseCallback: PurchaseCallback
): PurchasesUpdatedListener, GooglePlayBilling, BillingClientStateListener {

    private var billingClient: BillingClient
    /**
     * Delay before the next reconnect attempt. It starts at 1000 ms, doubles with each scheduled
     * retry up to 15 minutes, and resets after a successful setup or a failed product query.
     */
    private var reconnectMilliseconds: Long
    companion object {
        private const val RECONNECT_TIMER_START_MILLISECONDS = 1000L
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L
    }

    init {
        // Pending purchases are enabled, so purchases can arrive in a state other than PURCHASED;
        // consume skips those.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
        billingClient.startConnection(this)
    }

    /**
     * Only a successful setup resets the reconnect delay; other response codes are logged and do
     * not schedule a retry here.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        LogUtil.d("onBillingSetupFinished: code: ${result.responseCode}, msg: ${result.debugMessage}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnection()
    }

    /**
     * The current delay is used for this attempt, and the doubled value is stored for the next:
     * 1000, 2000, 4000 ms and so on, until min caps it at 900000 ms. Each call posts its own
     * attempt.
     */
    private fun retryBillingServiceConnection() {
        Handler(Looper.getMainLooper()).postDelayed({
            billingClient.startConnection(this)
        }, reconnectMilliseconds)
        reconnectMilliseconds = min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    override fun pay(context: Context, payment: Payment) {
        querySkuDetails(context, payment.paymentInfo?.productId, payment.paymentInfo?.orderId)
    }

    private fun querySkuDetails(context: Context, productId: String?, orderId: String?) {
        // A null or empty product id fails at once, without contacting the billing service; a null
        // order id is allowed.
        if (productId.isNullOrEmpty()) {
            purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
            return
        }
        // Requests details for a single one-time (INAPP) product only.
        val skuList = listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build())
        val params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK result with no details for the id is reported with the same message as
                    // a missing id.
                    if (skuDetailsList.isNullOrEmpty()) {
                        LogUtil.d("Product Information Empty: $productId")
                        purchaseCallback.onFail(R.string.opensdk_google_play_product_id_is_null)
                        return@queryProductDetailsAsync
                    }
                    for (details in skuDetailsList) {
                        launcherBillingFlow(context, details, orderId)
                    }
                }
                else -> {
                    LogUtil.d("Not Find Product: $productId, ${billingResult.debugMessage}")
                    purchaseCallback.onFail(R.string.opensdk_google_play_query_sku_detail_failed)
                    // A query failure resets the delay, so the reconnect below is scheduled after
                    // 1000 ms and 2000 ms is stored for the next retry.
                    reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
                    retryBillingServiceConnection()
                }
            }
        }
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws. A
     * missing order id is sent as an empty string, which checkPurchase later treats as a failure.
     */
    private fun launcherBillingFlow(context: Context, skuDetails: ProductDetails, orderId: String?) {
        val skuList = listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build())
        // The order id is carried as the obfuscated account id and read back in checkPurchase
        val params = BillingFlowParams.newBuilder().setObfuscatedAccountId(orderId ?: "").setProductDetailsParamsList(skuList).build()
        val billingResult = billingClient.launchBillingFlow(context as Activity, params)
        // Only the launch is checked here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.d("GooglePlay Purchase Failed")
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
        }
    }

    /**
     * Maps each billing response code to a failure message, USER_CANCELED to onCancel, and OK to
     * consuming the purchases; any code not listed falls back to the generic error.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.d("Google Purchase Result: ${result.debugMessage}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_item_already_owned)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_item_unavailable)
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_item_not_owned)
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_service_unavailable)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchaseCallback.onCancel()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_billing_unavailable)
            }
            BillingClient.BillingResponseCode.OK -> {
                // A null list fails, while an empty list consumes nothing and fires no callback.
                if (purchases == null) {
                    LogUtil.d("Purchases is Empty")
                    purchaseCallback.onFail(R.string.opensdk_google_play_error)
                    return
                }
                for (purchase in purchases) {
                    LogUtil.d("PayFinish Purchase: ${purchase.orderId}")
                    consume(purchase)
                }
            }
            BillingClient.BillingResponseCode.ERROR -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_error)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_developer_error)
            }
            else -> {
                purchaseCallback.onFail(R.string.opensdk_google_play_error)
            }
        }
    }

    /**
     * Consuming lets the same one-time product be bought again, and success is reported only after
     * consumption completes.
     */
    override fun consume(purchase: Purchase) {
        // Pending or unspecified purchases return silently; a later queryPurchases call passes
        // them through this check again.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            LogUtil.d("Purchase Not Completed: ${purchase.orderId}, state: ${purchase.purchaseState}")
            return
        }
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    checkPurchase(purchase)
                }
                else -> {
                    LogUtil.d("Consume Failed: ${billingResult.debugMessage}")
                }
            }
        }
    }

    /**
     * Reads back the order id that was stored in the account identifiers at launch. A missing or
     * empty value fails, even though payment and consumption succeeded.
     */
    private fun checkPurchase(purchase: Purchase) {
        val orderId = purchase.accountIdentifiers?.obfuscatedAccountId
        if (orderId.isNullOrEmpty()) {
            purchaseCallback.onFail(R.string.opensdk_google_play_error)
            return
        }
        purchaseCallback.onSuccess(orderId, purchase)
    }

    /**
     * Feeds every owned in-app purchase into consume; non-OK results and empty lists are ignored
     * without any callback.
     */
    override fun queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP) { result, purchaseList ->
            when(result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchaseList.isNullOrEmpty()) {
                        return@queryPurchasesAsync
                    }
                    for (purchase in purchaseList) {
                        LogUtil.d("Resume Consume Purchase: ${purchase.orderId}")
                        consume(purchase)
                    }
                }
            }
        }
    }
}
