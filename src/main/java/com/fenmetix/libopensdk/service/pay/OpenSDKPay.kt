/*
 * Starts a payment for an order and reports the result through one stored three-argument callback.
 * pay() reads the configured payment types: with several, it opens PayActivity so the user can
 * choose, and the outcome returns later as an ActivityResultEvent on the bus. With exactly one, it
 * shows a loading dialog and broadcasts straight to that type's handler, passing itself as the
 * IPayView bridge so the handler calls onPaySuccess, onPayFail or onPayCancel directly. With none,
 * it fails at once. Each instance registers with the bus when constructed, and its resume and
 * destroy subscriptions close or release the loading dialog.
 */
package com.fenmetix.libopensdk.service.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.ui.IPayView
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.DestroyEvent
import com.fenmetix.libopensdk.event.ResumeEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.PaymentInfo
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository
import com.fenmetix.libopensdk.service.pay.ui.PayActivity
import com.fenmetix.libopensdk.ui.LoadingDialog
import com.fenmetix.libopensdk.util.LogUtil
import java.lang.ref.WeakReference

class OpenSDKPay : IPayView {

    /**
     * Receives the pay info (null on failure and cancel), a ResultCode and a message. It is null
     * until pay() runs, so the safe calls drop any result that arrives before then.
     */
    private var openSDKCallback: Function3<OpenSDKPayInfo?, ResultCode, String?, Unit>? = null
    /**
     * Holds the activity from pay() only to read the timeout string. If the activity has been
     * collected, the failure message becomes null.
     */
    private var weakReference: WeakReference<Context>? = null

    private var mLoadingDialog: LoadingDialog? = null

    init {
        BusProvider.getInstance().register(this)
    }

    override fun onPaySuccess(paymentInfo: PaymentInfo?) {
        dismissLoading()
        val info = OpenSDKPayInfo(paymentInfo?.orderId, paymentInfo?.orderAmount, paymentInfo?.productId)
        // Any other status, including a null paymentInfo, is reported as PAY_WAIT_CHECK. In that
        // case info carries null fields.
        if (paymentInfo?.payStatus == "SUCCESS") {
            openSDKCallback?.invoke(info, ResultCode.PAY_SUCCESS, "")
        }else {
            openSDKCallback?.invoke(info, ResultCode.PAY_WAIT_CHECK, "")
        }
    }

    override fun onPayFail(error: ApiError) {
        dismissLoading()
        var errorMessage = error.errorMsg
        // For network errors, the server message is replaced with the localized timeout text.
        if (error.errorCode == NetError.NETWORK_ERROR) {
            errorMessage = this.weakReference?.get()?.getString(R.string.opensdk_network_timeout)
        }
        openSDKCallback?.invoke( null, ResultCode.PAY_FAIL,errorMessage)
    }

    override fun onPayWaiting() {}

    override fun onPayCancel() {
        dismissLoading()
        openSDKCallback?.invoke( null, ResultCode.PAY_CANCEL, "")
    }


    /**
     * 拉起支付
     */
    fun pay(activity:Activity, orderInfo: OpenSDKOrderInfo, openSDKCallback: Function3<OpenSDKPayInfo?, ResultCode, String?, Unit>) {
        this.openSDKCallback = openSDKCallback
        weakReference = WeakReference(activity)

        val list = PayTypeInfoRepository.findAll()
        // For example, two configured types open the chooser page, one type pays directly, and
        // zero fails.
        when  {
            list.size > 1 ->{
                displayPayPage(activity,orderInfo)
            }
            list.size == 1 ->{
                singlePay(activity,orderInfo,list.get(0))
            }
            else ->{
                openSDKCallback.invoke(null,ResultCode.PAY_FAIL,"支付失败，没有配置支付方式")
            }
        }
    }

    private fun displayPayPage(activity: Activity, orderInfo: OpenSDKOrderInfo) {
        //调起支付ui选择支付方式
        val intent = Intent(activity, PayActivity::class.java)
        intent.putExtra("order_info", orderInfo)
        // The result returns as an ActivityResultEvent and is matched by REQUEST_CODE in
        // onActivityResult.
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * A new dialog is created on each call, replacing the earlier reference. It is dismissed when
     * any result method runs or the activity resumes.
     */
    private fun singlePay(activity: Activity, orderInfo: OpenSDKOrderInfo, payTypeInfo: PayTypeInfo) {
        //调起对应支付sdk
        createLoading(activity)
        showLoading()

        // apiId selects the receiving payment handler. Passing this as the bridge lets it report
        // back through the IPayView methods.
        Broadcast
            .buildEvent()
            .apiId(payTypeInfo.apiId)
            .context(activity)
            .bridge(this)
            .withAny("order_info", orderInfo)
            .broadcast()
    }

    @Subscribe
    fun onActivityResult(event: ActivityResultEvent) {
        val requestCode = event.requestCode
        val resultCode = event.resultCode
        val intent = event.intent

        // Results with other request codes are ignored. A success with a null intent, a failure
        // without a parcelable error, and any unmatched result code report nothing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ResultCode.PAY_SUCCESS.code) {
                if (intent != null) {
                    onPaySuccess(intent.getParcelableExtra<PaymentInfo>("payment_result"))
                }
            } else if (resultCode == ResultCode.PAY_FAIL.code) {
                intent?.getParcelableExtra<ApiError>("payment_result")?.let { onPayFail(it) }
            } else if(resultCode == ResultCode.PAY_CANCEL.code){
                onPayCancel()
            }
        }
    }

    @Subscribe
    fun onResume(event: ResumeEvent) {
        // Returning from an external payment screen resumes the activity, so the dialog closes
        // even if no result has arrived yet.
        LogUtil.d("onResume")
        // 关闭加载中界面
        dismissLoading()
    }

    @Subscribe
    fun onDestroy(event: DestroyEvent) {
        // After this the reference is null, so later dismissLoading calls do nothing.
        mLoadingDialog?.destroy()
        mLoadingDialog = null
    }

    private fun createLoading(context: Activity) {
        mLoadingDialog = LoadingDialog(context)
    }

    private fun showLoading() {
        mLoadingDialog?.showLoading()
    }

    private fun dismissLoading() {
        mLoadingDialog?.dismissLoading()
    }

    companion object {
        /**
         * The same value tags startActivityForResult in displayPayPage and filters events in
         * onActivityResult.
         */
        const val REQUEST_CODE = 12345
    }
}
