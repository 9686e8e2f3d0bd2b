/*
 * Runs OpenSDK.pay through GameHost against the fake server. Play Billing is either the real
 * client, whose product query fails here, or FakeBillingClient through the shadow builder. The
 * tests cover a failed product query, a paid purchase verified by the server, cancel and each
 * billing error mapped to its text, the picker shown when several pay types are on, and order
 * failures from the server or a stopped server. Each pay call waits for the game's callback, and
 * most tests end by checking that the last dialog is no longer showing.
 */
package com.fenmetix.opensdk

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.fenmetix.libopensdk.GameHost
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.OpenSDKWrapper
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.metaData
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.resetRegistered
import com.fenmetix.libopensdk.service.pay.OpenSDKPay
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.opensdk.googleplay.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.OpenSDKServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val server = OpenSDKServer(0).apply { start() }
    private val game = GameHost(server)
    /**
     * cp-1, 0.99 and gem_60 reach the server as app_data, product_amount and product_id.
     */
    private val order = OpenSDKOrderInfo("cp-1", "user-1", "http://127.0.0.1/notify", "USD", "0.99", "60 gems", "gem_60")

    @After
    fun tearDown() {
        game.close()
        // The fake's companion state is shared across tests, so answer, asked and consumed are
        // reset.
        FakeBillingClient.reset()
    }

    private fun text(id: Int) = game.activity.getString(id)

    /** OpenSDK.pay as the game calls it, until its callback answers. */
    private fun pay(): Triple<OpenSDKPayInfo?, ResultCode, String> {
        var result: Triple<OpenSDKPayInfo?, ResultCode, String>? = null
        OpenSDK.pay(game.activity, order) { info, code, msg -> result = Triple(info, code, msg) }
        awaitMain { result != null }
        return result!!
    }

    /** The picker the game was asked to open, its result forwarded as the host does. */
    private fun picker(choose: (PayActivity) -> Unit): Triple<OpenSDKPayInfo?, ResultCode, String> {
        var result: Triple<OpenSDKPayInfo?, ResultCode, String>? = null
        OpenSDK.pay(game.activity, order) { info, code, msg -> result = Triple(info, code, msg) }
        // The SDK must have started the picker for a result, with OpenSDKPay's request code.
        val started = shadowOf(game.activity).nextStartedActivityForResult
        assertEquals(OpenSDKPay.REQUEST_CODE, started.requestCode)
        // Builds that activity from the started intent and lets choose act on it. Once the
        // activity finishes, its result code and intent are fed to onActivityResult as the host
        // would do. The callback must have answered by then for result!! to hold.
        val page = Robolectric.buildActivity(PayActivity::class.java, started.intent).setup().get()
        choose(page)
        awaitMain { page.isFinishing }
        val shadow = shadowOf(page)
        OpenSDKWrapper.onActivityResult(started.requestCode, shadow.resultCode, shadow.resultIntent, game.activity)
        return result!!
    }

    @Test
    fun googlePlayWithoutTheStoreEndsUnpaid() {
        game.start()
        val (info, code, msg) = pay()
        assertEquals(ResultCode.PAY_FAIL, code)
        assertEquals(null, info)
        // billing was asked for the product and could not answer
        assertEquals(text(R.string.opensdk_google_play_query_sku_detail_failed), msg)
        // The order was still created on the server with the product, amount, platform and game
        // data.
        val sent = server.lastParams("open/payments")
        assertEquals(listOf("gem_60", "0.99", "GooglePlay", "cp-1"),
            listOf(sent["product_id"], sent["product_amount"], sent["platform"], sent["app_data"]))
        // The last dialog shown must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(shadows = [ShadowBillingClientBuilder::class])
    fun paidPurchaseIsConsumedThenVerifiedAndPaid() {
        game.start()
        val (info, code, _) = pay()
        assertEquals(ResultCode.PAY_SUCCESS, code)
        // The paid info carries the order's amount and product, and the fake was asked for gem_60
        // only.
        assertEquals("0.99" to "gem_60", info!!.orderAmount to info.productId)
        assertEquals(listOf("gem_60"), FakeBillingClient.asked)
        // The verify request under the order's id carries the product and the token that the fake
        // consumed.
        val verified = server.lastParams("open/payments/${info.orderId}")
        assertEquals(FakeBillingClient.consumed.single(), verified["purchase_token"])
        assertEquals("gem_60", verified["product_id"])
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(shadows = [ShadowBillingClientBuilder::class])
    fun cancelAndEachBillingErrorGiveTheirResult() {
        game.start()
        // A user cancel gives PAY_CANCEL. Every other code below gives PAY_FAIL with its own text,
        // except that FEATURE_NOT_SUPPORTED shares the generic error text.
        FakeBillingClient.answer = BillingResponseCode.USER_CANCELED
        assertEquals(ResultCode.PAY_CANCEL, pay().second)
        mapOf(
            BillingResponseCode.ITEM_ALREADY_OWNED to R.string.opensdk_google_play_item_already_owned,
            BillingResponseCode.ITEM_UNAVAILABLE to R.string.opensdk_google_play_item_unavailable,
            BillingResponseCode.ITEM_NOT_OWNED to R.string.opensdk_google_play_item_not_owned,
            BillingResponseCode.SERVICE_UNAVAILABLE to R.string.opensdk_google_play_service_unavailable,
            BillingResponseCode.BILLING_UNAVAILABLE to R.string.opensdk_google_play_billing_unavailable,
            BillingResponseCode.ERROR to R.string.opensdk_google_play_error,
            BillingResponseCode.DEVELOPER_ERROR to R.string.opensdk_google_play_developer_error,
            BillingResponseCode.FEATURE_NOT_SUPPORTED to R.string.opensdk_google_play_error
        ).forEach { (answer, id) ->
            FakeBillingClient.answer = answer
            // The code is the assert message, so a failure names which answer broke.
            assertEquals(answer.toString(), ResultCode.PAY_FAIL to text(id), pay().let { it.second to it.third })
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun payTypesDecideBetweenFailThePickerAndThePlugIn() {
        // The added pay-type meta-data turns on a second pay type, so pay opens the picker instead
        // of going straight to Google Play.
        metaData(game.activity).putString("MyCard", "true")
        game.start()
        val names = mutableListOf<String>()
        // Reads the picker's entries from the content view's first LinearLayout, then backs out,
        // which cancels.
        assertEquals(ResultCode.PAY_CANCEL, picker { page ->
            val list = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
            (0 until list.childCount).mapTo(names) { (list.getChildAt(it) as TextView).text.toString() }
            @Suppress("DEPRECATION") page.onBackPressed() // what the back key calls
        }.second)
        assertEquals(listOf("Google Play", "MyCard"), names)

        // With no pay types registered, the callback answers PAY_FAIL before pay returns, since
        // none is checked without waiting.
        resetRegistered()
        var none: ResultCode? = null
        OpenSDK.pay(game.activity, order) { _, c, _ -> none = c }
        assertEquals(ResultCode.PAY_FAIL, none)
    }

    @Test
    fun orderFailuresGiveTheServerMessageOrTheTimeoutText() {
        game.start()
        // The server's failure message is passed to the game unchanged; with the server stopped,
        // the timeout text is used.
        server.payFailMessage = "out of stock"
        assertEquals(ResultCode.PAY_FAIL to "out of stock", pay().let { it.second to it.third })
        server.stop()
        val timeout = game.activity.getString(com.fenmetix.libopensdk.base.R.string.opensdk_network_timeout)
        assertEquals(ResultCode.PAY_FAIL to timeout, pay().let { it.second to it.third })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
