/*
 * Replaces Play Billing in Robolectric tests: the shadow builder hands out a FakeBillingClient
 * bound to the purchase listener the SDK set. The fake connects at once and answers every product
 * query with one in-app product built from fixed JSON. Launching a flow builds a purchase for the
 * last product asked for and posts its outcome to the listener on the main looper. Companion state
 * records the asked products and consumed tokens and sets the next outcome. That state is shared
 * by all instances, so reset must run between tests.
 */
package com.fenmetix.opensdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Builds the fake billing client instead of Play's: `@Config(shadows = [ShadowBillingClientBuilder::class])`.
 */
@Implements(BillingClient.Builder::class, isInAndroidSdk = false)
class ShadowBillingClientBuilder {
    /**
     * The builder being shadowed. setListener returns it so that chained builder calls continue on
     * the real object.
     */
    @RealObject
    private lateinit var real: BillingClient.Builder
    /**
     * Captured by setListener; build() throws if it was never set.
     */
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return real
    }

    @Implementation
    fun build(): BillingClient = FakeBillingClient(listener!!)
}

/**
 * Play Billing as if the store were here: it sells every product asked for, and a purchase ends
 * with [answer]; OK means bought, carrying the order id the flow was given.
 */
class FakeBillingClient(private val listener: PurchasesUpdatedListener) : BillingClient() {
    /**
     * Set by startConnection and cleared by endConnection; isReady and getConnectionState read it.
     */
    private var ready = false
    /**
     * The id of the last product queried, which launchBillingFlow uses as the purchase's product.
     */
    private var product: String? = null

    override fun startConnection(l: BillingClientStateListener) {
        ready = true
        l.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    override fun isReady() = ready

    override fun getConnectionState() = if (ready) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun endConnection() {
        ready = false
    }

    // zza() are 5.1.0's accessors of the asked products and of a product's id
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        // Every asked id is appended to the shared list, and the last one becomes the current
        // product. For example, querying gem_60 leaves asked as [gem_60] and answers with one
        // gem_60 detail.
        asked += params.zza().map { (it as QueryProductDetailsParams.Product).zza() }
        product = asked.last()
        l.onProductDetailsResponse(result(BillingResponseCode.OK), listOf(details(product!!)))
    }

    // zzb() is 5.1.0's accessor of the obfuscated account id
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // nanoTime keeps the tokens distinct for each purchase, and so also the GPA. order ids
        // built from them.
        val token = "token-${System.nanoTime()}"
        val purchase = Purchase(JSONObject(mapOf("orderId" to "GPA.$token", "productId" to product,
            "purchaseToken" to token, "purchaseState" to 0, "obfuscatedAccountId" to params.zzb())).toString(), "")
        // The outcome is read at launch, so changing answer afterwards does not alter a flow
        // already started.
        val code = answer
        // Posted rather than called directly, so the listener hears the result after
        // launchBillingFlow returns. Only OK carries the purchase; other codes give a null list.
        Handler(Looper.getMainLooper()).post {
            listener.onPurchasesUpdated(result(code), if (code == BillingResponseCode.OK) mutableListOf(purchase) else null)
        }
        // Launching itself reports OK whatever answer is; the outcome arrives only through the
        // listener.
        return result(BillingResponseCode.OK)
    }

    override fun consumeAsync(params: ConsumeParams, l: ConsumeResponseListener) {
        // Tokens are recorded so tests can match them against what the server was asked to verify.
        consumed += params.purchaseToken
        l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken)
    }

    /**
     * Reports that nothing is owned.
     */
    @Deprecated("Deprecated in Java")
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) =
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList())

    override fun queryPurchasesAsync(params: QueryPurchasesParams, l: PurchasesResponseListener) = unused()
    override fun isFeatureSupported(feature: String) = unused()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unused()
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = unused()
    @Deprecated("Deprecated in Java")
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = unused()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
    @Deprecated("Deprecated in Java")
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unused()
    @Deprecated("Deprecated in Java")
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()

    /**
     * Each of these calls throws, so a test fails at once if the code under test reaches one.
     */
    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the SDK")

    companion object {
        /** How the next purchase ends. */
        var answer = BillingResponseCode.OK
        val asked = mutableListOf<String>()
        val consumed = mutableListOf<String>()

        // Restores the OK outcome and empties both lists, since the companion outlives each test.
        fun reset() {
            answer = BillingResponseCode.OK
            asked.clear()
            consumed.clear()
        }

        fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

        // The constructor is fetched by reflection and made accessible. The JSON describes a
        // one-time in-app product whose 990000 price micros make 0.99 USD, formatted as $0.99.
        private fun details(id: String): ProductDetails = ProductDetails::class.java
            .getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance(JSONObject(mapOf("productId" to id, "type" to ProductType.INAPP, "title" to id, "name" to id,
                "description" to id, "oneTimePurchaseOfferDetails" to mapOf("priceAmountMicros" to 990000,
                    "priceCurrencyCode" to "USD", "formattedPrice" to "$0.99"))).toString())
    }
}
