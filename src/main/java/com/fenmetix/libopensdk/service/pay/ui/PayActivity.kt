/*
 * Lists the registered pay types as tappable rows. A tap broadcasts that type's api id and the
 * order, with this activity as both context and pay view. The payment then calls back here, and
 * each outcome except waiting sets a ResultCode and finishes the activity.
 */
package com.fenmetix.libopensdk.service.pay.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.PaymentInfo
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository

/**
 * The pay-type picker: runs the chosen type's payment with itself as the pay view and returns its
 * outcome as payment_result.
 */
class PayActivity : FragmentActivity(), IPayView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an order_info extra, the activity finishes at once as cancelled, before any view
        // is set.
        val order = intent.getParcelableExtra<OpenSDKOrderInfo>("order_info") ?: return onPayCancel()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // One row per registered type, in the repository's order. With no types registered, the
        // page is empty.
        PayTypeInfoRepository.findAll().forEach { type ->
            list.addView(TextView(this).apply {
                setText(type.name)
                setCompoundDrawablesWithIntrinsicBounds(type.icon, 0, 0, 0)
                // The padding and the icon gap are in raw pixels.
                compoundDrawablePadding = 24
                gravity = Gravity.CENTER_VERTICAL
                setPadding(48, 32, 48, 32)
                setOnClickListener {
                    Broadcast.buildEvent().apiId(type.apiId).context(this@PayActivity).bridge(this@PayActivity)
                        .withAny("order_info", order).broadcast()
                }
            })
        }
        setContentView(list)
    }

    override fun onPaySuccess(paymentInfo: PaymentInfo?) {
        finishWith(ResultCode.PAY_SUCCESS, Intent().putExtra("payment_result", paymentInfo))
    }

    override fun onPayFail(error: ApiError) {
        finishWith(ResultCode.PAY_FAIL, Intent().putExtra("payment_result", error))
    }

    /**
     * Leaves the activity open, so the player stays here until a final outcome arrives.
     */
    override fun onPayWaiting() {}

    override fun onPayCancel() {
        finishWith(ResultCode.PAY_CANCEL, null)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back counts as a cancel and carries no result data.
        onPayCancel()
    }

    private fun finishWith(code: ResultCode, data: Intent?) {
        // The ResultCode's code becomes the activity result that the caller receives.
        setResult(code.code, data)
        finish()
    }
}
